package uikit;

/** String resource ids under the names its callers use. */
public final class StringRes {

    private StringRes() {
    }

    public static final int renewalProgress = com.torbedor.read.welriria.R.string.renewalProgress;
    public static final int unlockEpisodes = com.torbedor.read.welriria.R.string.unlockEpisodes;
    public static final int unlockLabel = com.torbedor.read.welriria.R.string.unlockLabel;
    public static final int unlockPrice = com.torbedor.read.welriria.R.string.unlockPrice;
}
