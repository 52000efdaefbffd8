package res;

/** String resource ids under the names its callers use. */
public final class Strings {

    private Strings() {
    }

    public static final int adLoadFailed = com.torbedor.read.welriria.R.string.adLoadFailed;
    public static final int adRewardFailed = com.torbedor.read.welriria.R.string.adRewardFailed;
    public static final int loadErrorTip = com.torbedor.read.welriria.R.string.loadErrorTip;
    public static final int network_unavailable = com.torbedor.read.welriria.R.string.network_unavailable;
    public static final int payPageTitle = com.torbedor.read.welriria.R.string.payPageTitle;
    public static final int paySuccessSourceTip = com.torbedor.read.welriria.R.string.paySuccessSourceTip;
    public static final int paySuccessTip = com.torbedor.read.welriria.R.string.paySuccessTip;
    public static final int retryText = com.torbedor.read.welriria.R.string.retryText;
}
