package uikit;

import com.torbedor.read.welriria.R;

/** String resource ids under the names its callers use. */
public final class StringRes {

    private StringRes() {
    }

    public static final int renewalProgress = R.string.renewalProgress;
    public static final int unlockEpisodes = R.string.unlockEpisodes;
    public static final int unlockLabel = R.string.unlockLabel;
    public static final int unlockPrice = R.string.unlockPrice;
}
