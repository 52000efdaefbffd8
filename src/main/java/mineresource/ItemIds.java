package mineresource;

import com.torbedor.read.welriria.R;

/** Id resource ids under the names its callers use. */
public final class ItemIds {

    private ItemIds() {
    }

    public static final int icon = R.id.icon;
    public static final int redDot = R.id.redDot;
    public static final int tip = R.id.tip;
    public static final int title = R.id.title;
}
