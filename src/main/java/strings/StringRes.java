/*
 * Maps R.string ids to the names these callers use; each field copies an id from the app's R
 * class, so a renamed or removed string fails the build here instead of at the caller.
 */
package strings;

import com.torbedor.read.welriria.R;

/** String resource ids under the names its callers use. */
public final class StringRes {

    private StringRes() {
    }

    public static final int adFailed = R.string.adFailed;
    public static final int deleteHistoryMessage = R.string.deleteHistoryMessage;
    public static final int deleteHistoryNegative = R.string.deleteHistoryNegative;
    public static final int deleteHistoryPositive = R.string.deleteHistoryPositive;
    public static final int deleteHistoryTitle = R.string.deleteHistoryTitle;
    public static final int rewardFailed = R.string.rewardFailed;
    public static final int unlockFailed = R.string.unlockFailed;
    public static final int unlockSuccess = R.string.unlockSuccess;
}
