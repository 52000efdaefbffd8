package strings;

/** String resource ids under the names its callers use. */
public final class StringRes {

    private StringRes() {
    }

    public static final int adFailed = com.torbedor.read.welriria.R.string.adFailed;
    public static final int deleteHistoryMessage = com.torbedor.read.welriria.R.string.deleteHistoryMessage;
    public static final int deleteHistoryNegative = com.torbedor.read.welriria.R.string.deleteHistoryNegative;
    public static final int deleteHistoryPositive = com.torbedor.read.welriria.R.string.deleteHistoryPositive;
    public static final int deleteHistoryTitle = com.torbedor.read.welriria.R.string.deleteHistoryTitle;
    public static final int rewardFailed = com.torbedor.read.welriria.R.string.rewardFailed;
    public static final int unlockFailed = com.torbedor.read.welriria.R.string.unlockFailed;
    public static final int unlockSuccess = com.torbedor.read.welriria.R.string.unlockSuccess;
}
