/*
 * View ids as static constants, for code that looks views up by these names.
 */
package app.theme;

import com.torbedor.read.welriria.R;

/** Id resource ids under the names its callers use. */
public final class IdRes {

    private IdRes() {
    }

    public static final int actionButton = R.id.actionButton;
    public static final int background_layout = R.id.background_layout;
    /**
     * contentLayout and content_layout are separate ids, as are tabIndicator and pvTabIndicator.
     * Calling findViewById with the wrong one returns a different view or null.
     */
    public static final int contentLayout = R.id.contentLayout;
    public static final int content_layout = R.id.content_layout;
    public static final int icon = R.id.icon;
    public static final int pvTabIndicator = R.id.pvTabIndicator;
    public static final int tabIndicator = R.id.tabIndicator;
    public static final int tab_bar_host = R.id.tab_bar_host;
    public static final int tip = R.id.tip;
}
