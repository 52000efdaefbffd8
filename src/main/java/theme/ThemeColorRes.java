package theme;

/** Color resource ids under the names its callers use. */
public final class ThemeColorRes {

    private ThemeColorRes() {
    }

    public static final int buttonText = com.torbedor.read.welriria.R.color.buttonText;
    public static final int divider = com.torbedor.read.welriria.R.color.divider;
}
