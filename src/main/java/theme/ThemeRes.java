package theme;

/** Drawable resource ids under the names its callers use. */
public final class ThemeRes {

    private ThemeRes() {
    }

    public static final int buttonBackground = com.torbedor.read.welriria.R.drawable.button_background;
}
