package common;

/** Drawable resource ids under the names its callers use. */
public final class CommonDrawableRes {

    private CommonDrawableRes() {
    }

    public static final int iconClose = com.torbedor.read.welriria.R.drawable.icon_close;
}
