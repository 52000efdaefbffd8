package app.layout;

/** Layout resource ids under the names its callers use. */
public final class LayoutRes {

    private LayoutRes() {
    }

    public static final int E = com.torbedor.read.welriria.R.layout.e;
}
