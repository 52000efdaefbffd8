package drawable;

import com.torbedor.read.welriria.R;

/** Drawable resource ids under the names its callers use. */
public final class DrawableRes {

    private DrawableRes() {
    }

    public static final int vipButtonBackground = R.drawable.vip_button_background;
    public static final int vipIcon = R.drawable.vip_icon;
}
