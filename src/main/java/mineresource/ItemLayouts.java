package mineresource;

import com.torbedor.read.welriria.R;

/** Layout resource ids under the names its callers use. */
public final class ItemLayouts {

    private ItemLayouts() {
    }

    public static final int serviceItem = R.layout.service_item;
}
