package mineresource;

/** Color resource ids under the names its callers use. */
public final class ThemeColorRes {

    private ThemeColorRes() {
    }

    public static final int titleDefault = com.torbedor.read.welriria.R.color.titleDefault;
}
