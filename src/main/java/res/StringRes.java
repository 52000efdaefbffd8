package res;

/** String resource ids under the names its callers use. */
public final class StringRes {

    private StringRes() {
    }

    public static final int HOME_PAGE_REFRESH_FAILED = com.torbedor.read.welriria.R.string.HOME_PAGE_REFRESH_FAILED;
    public static final int confirmDialogMessage = com.torbedor.read.welriria.R.string.confirmDialogMessage;
    public static final int confirmDialogTitle = com.torbedor.read.welriria.R.string.confirmDialogTitle;
    public static final int dialogButton = com.torbedor.read.welriria.R.string.dialogButton;
    public static final int mobileDialogConfirm = com.torbedor.read.welriria.R.string.mobileDialogConfirm;
    public static final int mobileDialogMessage = com.torbedor.read.welriria.R.string.mobileDialogMessage;
    public static final int mobileDialogTitle = com.torbedor.read.welriria.R.string.mobileDialogTitle;
    public static final int noNetwork = com.torbedor.read.welriria.R.string.noNetwork;
    public static final int pvAccountNotReady = com.torbedor.read.welriria.R.string.pvAccountNotReady;
    public static final int requestFailed = com.torbedor.read.welriria.R.string.requestFailed;
}
