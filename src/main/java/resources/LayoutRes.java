package resources;

/** Layout resource ids under the names its callers use. */
public final class LayoutRes {

    private LayoutRes() {
    }

    public static final int refreshProgressBar = com.torbedor.read.welriria.R.layout.refresh_progress_bar;
}
