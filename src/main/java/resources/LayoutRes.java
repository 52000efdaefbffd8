package resources;

import com.torbedor.read.welriria.R;

/** Layout resource ids under the names its callers use. */
public final class LayoutRes {

    private LayoutRes() {
    }

    public static final int refreshProgressBar = R.layout.refresh_progress_bar;
}
