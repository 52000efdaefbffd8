package drawables;

/** Drawable resource ids under the names its callers use. */
public final class DrawableRes2 {

    private DrawableRes2() {
    }

    public static final int collectedIcon = com.torbedor.read.welriria.R.drawable.collected_icon;
    public static final int ic_preview_not_reserved = com.torbedor.read.welriria.R.drawable.ic_preview_not_reserved;
    public static final int ic_preview_online = com.torbedor.read.welriria.R.drawable.ic_preview_online;
    public static final int ic_preview_reserved = com.torbedor.read.welriria.R.drawable.ic_preview_reserved;
    public static final int iconMore = com.torbedor.read.welriria.R.drawable.icon_more;
    public static final int iconReservationCount = com.torbedor.read.welriria.R.drawable.icon_reservation_count;
    public static final int uncollectedIcon = com.torbedor.read.welriria.R.drawable.uncollected_icon;
}
