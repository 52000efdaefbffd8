package theme;

/** Drawable resource ids under the names its callers use. */
public final class ThemeDrawableRes {

    private ThemeDrawableRes() {
    }

    public static final int arrow_end = com.torbedor.read.welriria.R.drawable.arrow_end;
}
