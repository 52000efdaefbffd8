package app.theme;

import com.torbedor.read.welriria.R;

/** Style resource ids under the names its callers use. */
public final class PvDialogTheme {

    private PvDialogTheme() {
    }

    public static final int THEME = R.style.THEME;
    public static final int half_screen_pay = R.style.half_screen_pay;
}
