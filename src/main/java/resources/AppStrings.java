package resources;

import com.torbedor.read.welriria.R;

/** String resource ids under the names its callers use. */
public final class AppStrings {

    private AppStrings() {
    }

    public static final int notificationPermissionDenied = R.string.notificationPermissionDenied;
    public static final int vipQualityLabel = R.string.vipQualityLabel;
}
