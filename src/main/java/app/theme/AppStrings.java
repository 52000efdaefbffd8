package app.theme;

/** String resource ids under the names its callers use. */
public final class AppStrings {

    private AppStrings() {
    }

    public static final int storageInfo = com.torbedor.read.welriria.R.string.storageInfo;
}
