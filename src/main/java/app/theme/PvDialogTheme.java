package app.theme;

/** Style resource ids under the names its callers use. */
public final class PvDialogTheme {

    private PvDialogTheme() {
    }

    public static final int THEME = com.torbedor.read.welriria.R.style.THEME;
    public static final int half_screen_pay = com.torbedor.read.welriria.R.style.half_screen_pay;
}
