package app.res;

import com.torbedor.read.welriria.R;

/** Layout resource ids under the names its callers use. */
public final class LayoutRes {

    private LayoutRes() {
    }

    public static final int y = R.layout.y;
    public static final int z = R.layout.z;
}
