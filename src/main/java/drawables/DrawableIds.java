/*
 * Five constants, each a copy of one R.drawable id, so a drawable dropped from the resources stops
 * this class compiling; the private constructor leaves only the static fields to use.
 */
package drawables;

import com.torbedor.read.welriria.R;

/** Drawable resource ids under the names its callers use. */
public final class DrawableIds {

    private DrawableIds() {
    }

    public static final int defaultBackground = R.drawable.default_background;
    public static final int ic_ad_arrow_right = R.drawable.ic_ad_arrow_right;
    public static final int ic_pay_arrow_right = R.drawable.ic_pay_arrow_right;
    public static final int retainBackground = R.drawable.retain_background;
    public static final int timeBoxBackground = R.drawable.time_box_background;
}
