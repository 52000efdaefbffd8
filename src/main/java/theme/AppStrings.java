package theme;

import com.torbedor.read.welriria.R;

/** String resource ids under the names its callers use. */
public final class AppStrings {

    private AppStrings() {
    }

    public static final int autoUnlockLabel = R.string.autoUnlockLabel;
    public static final int episodeProgress = R.string.episodeProgress;
    public static final int previousEpisodesButton = R.string.previousEpisodesButton;
    public static final int unlockBlockedNotice = R.string.unlockBlockedNotice;
}
