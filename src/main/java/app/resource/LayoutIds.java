package app.resource;

/** Layout resource ids under the names its callers use. */
public final class LayoutIds {

    private LayoutIds() {
    }

    public static final int m = com.torbedor.read.welriria.R.layout.m;
    public static final int n = com.torbedor.read.welriria.R.layout.n;
}
