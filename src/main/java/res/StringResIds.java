package res;

/** String resource ids under the names its callers use. */
public final class StringResIds {

    private StringResIds() {
    }

    public static final int defaultFailure = com.torbedor.read.welriria.R.string.defaultFailure;
    public static final int googleLinkFailed = com.torbedor.read.welriria.R.string.googleLinkFailed;
    public static final int orderPollNoResult = com.torbedor.read.welriria.R.string.orderPollNoResult;
    public static final int userCancelled = com.torbedor.read.welriria.R.string.userCancelled;
}
