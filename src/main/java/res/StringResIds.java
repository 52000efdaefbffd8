package res;

import com.torbedor.read.welriria.R;

/** String resource ids under the names its callers use. */
public final class StringResIds {

    private StringResIds() {
    }

    public static final int defaultFailure = R.string.defaultFailure;
    public static final int googleLinkFailed = R.string.googleLinkFailed;
    public static final int orderPollNoResult = R.string.orderPollNoResult;
    public static final int userCancelled = R.string.userCancelled;
}
