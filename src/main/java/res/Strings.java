/*
 * Exposes eight string ids from the app's R class for ad, load, network and pay messages, as
 * static constants under R's names.
 */
package res;

import com.torbedor.read.welriria.R;

/** String resource ids under the names its callers use. */
public final class Strings {

    private Strings() {
    }

    public static final int adLoadFailed = R.string.adLoadFailed;
    public static final int adRewardFailed = R.string.adRewardFailed;
    public static final int loadErrorTip = R.string.loadErrorTip;
    /**
     * Keeps R's snake_case name among camelCase fields.
     */
    public static final int network_unavailable = R.string.network_unavailable;
    public static final int payPageTitle = R.string.payPageTitle;
    public static final int paySuccessSourceTip = R.string.paySuccessSourceTip;
    public static final int paySuccessTip = R.string.paySuccessTip;
    public static final int retryText = R.string.retryText;
}
