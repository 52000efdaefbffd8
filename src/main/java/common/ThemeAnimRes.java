package common;

/** Style resource ids under the names its callers use. */
public final class ThemeAnimRes {

    private ThemeAnimRes() {
    }

    public static final int bottomSheetAnimation = com.torbedor.read.welriria.R.style.bottomSheetAnimation;
}
