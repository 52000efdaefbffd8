package app.res;

/** Layout resource ids under the names its callers use. */
public final class LayoutRes {

    private LayoutRes() {
    }

    public static final int y = com.torbedor.read.welriria.R.layout.y;
    public static final int z = com.torbedor.read.welriria.R.layout.z;
}
