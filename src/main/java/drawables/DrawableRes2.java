/*
 * Seven constants copied from R.drawable, including the paired collected and uncollected icons and
 * the reserved, not-reserved and online preview icons; the private constructor means the class is
 * used only through its static fields.
 */
package drawables;

import com.torbedor.read.welriria.R;

/** Drawable resource ids under the names its callers use. */
public final class DrawableRes2 {

    private DrawableRes2() {
    }

    public static final int collectedIcon = R.drawable.collected_icon;
    public static final int ic_preview_not_reserved = R.drawable.ic_preview_not_reserved;
    public static final int ic_preview_online = R.drawable.ic_preview_online;
    public static final int ic_preview_reserved = R.drawable.ic_preview_reserved;
    public static final int iconMore = R.drawable.icon_more;
    public static final int iconReservationCount = R.drawable.icon_reservation_count;
    public static final int uncollectedIcon = R.drawable.uncollected_icon;
}
