package common;

import com.torbedor.read.welriria.R;

/** Style resource ids under the names its callers use. */
public final class ThemeAnimRes {

    private ThemeAnimRes() {
    }

    public static final int bottomSheetAnimation = R.style.bottomSheetAnimation;
}
