package uikit;

/** String resource ids under the names its callers use. */
public final class AppStrings {

    private AppStrings() {
    }

    public static final int longPressedTip = com.torbedor.read.welriria.R.string.longPressedTip;
    public static final int playbackStalled = com.torbedor.read.welriria.R.string.playbackStalled;
}
