/*
 * Ids for the empty, error, loading and title bar layouts, plus the title bar's drawable and
 * colour, kept as static constants.
 */
package app.theme;

import com.torbedor.read.welriria.R;

/** Layout resource ids under the names its callers use. */
public final class LayoutRes {

    private LayoutRes() {
    }

    public static final int EMPTY = R.layout.empty;
    public static final int ERROR = R.layout.error;
    public static final int LOADING = R.layout.loading;
    /**
     * These three hold non-layout ids: two are R.drawable ids and TITLE_BAR_TEXT is an R.color id,
     * so callers must resolve them as a drawable and a colour.
     */
    public static final int TITLE_BAR_BACKGROUND = R.drawable.title_bar_background;
    public static final int TITLE_BAR_ICON = R.drawable.title_bar_icon;
    public static final int TITLE_BAR_TEXT = R.color.TITLE_BAR_TEXT;
    public static final int placeholderError = R.layout.placeholder_error;
    public static final int placeholderLoading = R.layout.placeholder_loading;
    public static final int pvErrorEmpty = R.layout.pv_error_empty;
    public static final int titleBarCenter = R.layout.title_bar_center;
    public static final int titleBarEnd = R.layout.title_bar_end;
    public static final int titleBarStart = R.layout.title_bar_start;
}
