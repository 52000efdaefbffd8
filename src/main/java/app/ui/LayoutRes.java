package app.ui;

import com.torbedor.read.welriria.R;

/** Layout resource ids under the names its callers use. */
public final class LayoutRes {

    private LayoutRes() {
    }

    public static final int push_fold = R.layout.push_fold;
    public static final int push_unfold = R.layout.push_unfold;
    public static final int push_unfold_vertical = R.layout.push_unfold_vertical;
}
