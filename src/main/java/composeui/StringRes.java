package composeui;

import com.torbedor.read.welriria.R;

/** String resource ids under the names its callers use. */
public final class StringRes {

    private StringRes() {
    }

    public static final int clear_cache_success = R.string.clear_cache_success;
    public static final int logout_confirm = R.string.logout_confirm;
    public static final int logout_success = R.string.logout_success;
    public static final int settings_title = R.string.settings_title;
}
