package composeui;

/** String resource ids under the names its callers use. */
public final class StringRes {

    private StringRes() {
    }

    public static final int clear_cache_success = com.torbedor.read.welriria.R.string.clear_cache_success;
    public static final int logout_confirm = com.torbedor.read.welriria.R.string.logout_confirm;
    public static final int logout_success = com.torbedor.read.welriria.R.string.logout_success;
    public static final int settings_title = com.torbedor.read.welriria.R.string.settings_title;
}
