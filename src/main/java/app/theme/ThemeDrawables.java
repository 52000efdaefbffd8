package app.theme;

/** Drawable resource ids under the names its callers use. */
public final class ThemeDrawables {

    private ThemeDrawables() {
    }

    public static final int deleteIcon = com.torbedor.read.welriria.R.drawable.delete_icon;
}
