package app.theme;

import com.torbedor.read.welriria.R;

/** Dimen resource ids under the names its callers use. */
public final class PvDimenRes {

    private PvDimenRes() {
    }

    public static final int TOOLBAR_HEIGHT = R.dimen.TOOLBAR_HEIGHT;
    public static final int bannerHeight = R.dimen.bannerHeight;
    public static final int titleBarHeight = R.dimen.titleBarHeight;
}
