package resources;

/** String resource ids under the names its callers use. */
public final class AppStrings {

    private AppStrings() {
    }

    public static final int notificationPermissionDenied = com.torbedor.read.welriria.R.string.notificationPermissionDenied;
    public static final int vipQualityLabel = com.torbedor.read.welriria.R.string.vipQualityLabel;
}
