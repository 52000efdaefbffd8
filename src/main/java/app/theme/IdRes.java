package app.theme;

/** Id resource ids under the names its callers use. */
public final class IdRes {

    private IdRes() {
    }

    public static final int actionButton = com.torbedor.read.welriria.R.id.actionButton;
    public static final int background_layout = com.torbedor.read.welriria.R.id.background_layout;
    public static final int contentLayout = com.torbedor.read.welriria.R.id.contentLayout;
    public static final int content_layout = com.torbedor.read.welriria.R.id.content_layout;
    public static final int icon = com.torbedor.read.welriria.R.id.icon;
    public static final int pvTabIndicator = com.torbedor.read.welriria.R.id.pvTabIndicator;
    public static final int tabIndicator = com.torbedor.read.welriria.R.id.tabIndicator;
    public static final int tab_bar_host = com.torbedor.read.welriria.R.id.tab_bar_host;
    public static final int tip = com.torbedor.read.welriria.R.id.tip;
}
