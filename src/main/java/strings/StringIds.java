package strings;

/** String resource ids under the names its callers use. */
public final class StringIds {

    private StringIds() {
    }

    public static final int ad_unavailable = com.torbedor.read.welriria.R.string.ad_unavailable;
    public static final int network_error = com.torbedor.read.welriria.R.string.network_error;
    public static final int unlock_success = com.torbedor.read.welriria.R.string.unlock_success;
}
