package app.theme;

/** Layout resource ids under the names its callers use. */
public final class LayoutRes {

    private LayoutRes() {
    }

    public static final int EMPTY = com.torbedor.read.welriria.R.layout.empty;
    public static final int ERROR = com.torbedor.read.welriria.R.layout.error;
    public static final int LOADING = com.torbedor.read.welriria.R.layout.loading;
    public static final int TITLE_BAR_BACKGROUND = com.torbedor.read.welriria.R.drawable.title_bar_background;
    public static final int TITLE_BAR_ICON = com.torbedor.read.welriria.R.drawable.title_bar_icon;
    public static final int TITLE_BAR_TEXT = com.torbedor.read.welriria.R.color.TITLE_BAR_TEXT;
    public static final int placeholderError = com.torbedor.read.welriria.R.layout.placeholder_error;
    public static final int placeholderLoading = com.torbedor.read.welriria.R.layout.placeholder_loading;
    public static final int pvErrorEmpty = com.torbedor.read.welriria.R.layout.pv_error_empty;
    public static final int titleBarCenter = com.torbedor.read.welriria.R.layout.title_bar_center;
    public static final int titleBarEnd = com.torbedor.read.welriria.R.layout.title_bar_end;
    public static final int titleBarStart = com.torbedor.read.welriria.R.layout.title_bar_start;
}
