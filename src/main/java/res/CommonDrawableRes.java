package res;

/** Drawable resource ids under the names its callers use. */
public final class CommonDrawableRes {

    private CommonDrawableRes() {
    }

    public static final int expandArrow = com.torbedor.read.welriria.R.drawable.expand_arrow;
    public static final int expandBackground = com.torbedor.read.welriria.R.drawable.expand_background;
}
