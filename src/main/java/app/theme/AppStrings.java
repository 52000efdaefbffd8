package app.theme;

import com.torbedor.read.welriria.R;

/** String resource ids under the names its callers use. */
public final class AppStrings {

    private AppStrings() {
    }

    public static final int storageInfo = R.string.storageInfo;
}
