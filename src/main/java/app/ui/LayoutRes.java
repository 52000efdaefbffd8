package app.ui;

/** Layout resource ids under the names its callers use. */
public final class LayoutRes {

    private LayoutRes() {
    }

    public static final int push_fold = com.torbedor.read.welriria.R.layout.push_fold;
    public static final int push_unfold = com.torbedor.read.welriria.R.layout.push_unfold;
    public static final int push_unfold_vertical = com.torbedor.read.welriria.R.layout.push_unfold_vertical;
}
