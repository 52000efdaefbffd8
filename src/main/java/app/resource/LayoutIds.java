package app.resource;

import com.torbedor.read.welriria.R;

/** Layout resource ids under the names its callers use. */
public final class LayoutIds {

    private LayoutIds() {
    }

    public static final int m = R.layout.m;
    public static final int n = R.layout.n;
}
