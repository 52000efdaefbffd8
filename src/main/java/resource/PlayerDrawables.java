package resource;

import com.torbedor.read.welriria.R;

/** Drawable resource ids under the names its callers use. */
public final class PlayerDrawables {

    private PlayerDrawables() {
    }

    public static final int app_icon_notification_points = R.drawable.app_icon_notification_points;
    public static final int app_icon_notification_popup_top = R.drawable.app_icon_notification_popup_top;
}
