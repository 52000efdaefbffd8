package theme;

import com.torbedor.read.welriria.R;

/** Drawable resource ids under the names its callers use. */
public final class ThemeRes {

    private ThemeRes() {
    }

    public static final int buttonBackground = R.drawable.button_background;
}
