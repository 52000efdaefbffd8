package app.common;

/** Drawable resource ids under the names its callers use. */
public final class DrawableRes2 {

    private DrawableRes2() {
    }

    public static final int checkboxChecked = com.torbedor.read.welriria.R.drawable.checkbox_checked;
    public static final int checkboxUnchecked = com.torbedor.read.welriria.R.drawable.checkbox_unchecked;
}
