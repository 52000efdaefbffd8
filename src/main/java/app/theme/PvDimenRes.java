package app.theme;

/** Dimen resource ids under the names its callers use. */
public final class PvDimenRes {

    private PvDimenRes() {
    }

    public static final int TOOLBAR_HEIGHT = com.torbedor.read.welriria.R.dimen.TOOLBAR_HEIGHT;
    public static final int bannerHeight = com.torbedor.read.welriria.R.dimen.bannerHeight;
    public static final int titleBarHeight = com.torbedor.read.welriria.R.dimen.titleBarHeight;
}
