package drawable;

/** Drawable resource ids under the names its callers use. */
public final class DrawableRes {

    private DrawableRes() {
    }

    public static final int vipButtonBackground = com.torbedor.read.welriria.R.drawable.vip_button_background;
    public static final int vipIcon = com.torbedor.read.welriria.R.drawable.vip_icon;
}
