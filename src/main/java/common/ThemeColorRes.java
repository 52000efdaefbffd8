package common;

/** Color resource ids under the names its callers use. */
public final class ThemeColorRes {

    private ThemeColorRes() {
    }

    public static final int backgroundColor = com.torbedor.read.welriria.R.color.backgroundColor;
}
