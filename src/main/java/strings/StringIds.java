package strings;

import com.torbedor.read.welriria.R;

/** String resource ids under the names its callers use. */
public final class StringIds {

    private StringIds() {
    }

    public static final int ad_unavailable = R.string.ad_unavailable;
    public static final int network_error = R.string.network_error;
    public static final int unlock_success = R.string.unlock_success;
}
