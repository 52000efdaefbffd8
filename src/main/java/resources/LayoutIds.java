package resources;

import com.torbedor.read.welriria.R;

/** Layout resource ids under the names its callers use. */
public final class LayoutIds {

    private LayoutIds() {
    }

    public static final int webFragment = R.layout.web_fragment;
}
