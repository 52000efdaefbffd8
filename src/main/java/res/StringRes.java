/*
 * Exposes ten string ids from the app's R class as static constants under R's names, for dialogs,
 * errors and network messages that are resolved with getString.
 */
package res;

import com.torbedor.read.welriria.R;

/** String resource ids under the names its callers use. */
public final class StringRes {

    private StringRes() {
    }

    /**
     * Keeps R's upper-case name, unlike the camelCase fields that follow; its value is
     * R.string.HOME_PAGE_REFRESH_FAILED.
     */
    public static final int HOME_PAGE_REFRESH_FAILED = R.string.HOME_PAGE_REFRESH_FAILED;
    public static final int confirmDialogMessage = R.string.confirmDialogMessage;
    public static final int confirmDialogTitle = R.string.confirmDialogTitle;
    public static final int dialogButton = R.string.dialogButton;
    public static final int mobileDialogConfirm = R.string.mobileDialogConfirm;
    public static final int mobileDialogMessage = R.string.mobileDialogMessage;
    public static final int mobileDialogTitle = R.string.mobileDialogTitle;
    public static final int noNetwork = R.string.noNetwork;
    public static final int pvAccountNotReady = R.string.pvAccountNotReady;
    public static final int requestFailed = R.string.requestFailed;
}
