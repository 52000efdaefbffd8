package uikit;

import com.torbedor.read.welriria.R;

/** String resource ids under the names its callers use. */
public final class AppStrings {

    private AppStrings() {
    }

    public static final int longPressedTip = R.string.longPressedTip;
    public static final int playbackStalled = R.string.playbackStalled;
}
