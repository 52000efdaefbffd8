package app.theme;

import com.torbedor.read.welriria.R;

/** Drawable resource ids under the names its callers use. */
public final class ThemeDrawables {

    private ThemeDrawables() {
    }

    public static final int deleteIcon = R.drawable.delete_icon;
}
