package resource;

/** Drawable resource ids under the names its callers use. */
public final class PlayerDrawables {

    private PlayerDrawables() {
    }

    public static final int app_icon_notification_points = com.torbedor.read.welriria.R.drawable.app_icon_notification_points;
    public static final int app_icon_notification_popup_top = com.torbedor.read.welriria.R.drawable.app_icon_notification_popup_top;
}
