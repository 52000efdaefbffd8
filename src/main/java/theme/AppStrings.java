package theme;

/** String resource ids under the names its callers use. */
public final class AppStrings {

    private AppStrings() {
    }

    public static final int autoUnlockLabel = com.torbedor.read.welriria.R.string.autoUnlockLabel;
    public static final int episodeProgress = com.torbedor.read.welriria.R.string.episodeProgress;
    public static final int previousEpisodesButton = com.torbedor.read.welriria.R.string.previousEpisodesButton;
    public static final int unlockBlockedNotice = com.torbedor.read.welriria.R.string.unlockBlockedNotice;
}
