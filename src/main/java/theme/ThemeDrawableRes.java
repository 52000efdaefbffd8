package theme;

import com.torbedor.read.welriria.R;

/** Drawable resource ids under the names its callers use. */
public final class ThemeDrawableRes {

    private ThemeDrawableRes() {
    }

    public static final int arrow_end = R.drawable.arrow_end;
}
