package drawables;

/** Drawable resource ids under the names its callers use. */
public final class DrawableIds {

    private DrawableIds() {
    }

    public static final int defaultBackground = com.torbedor.read.welriria.R.drawable.default_background;
    public static final int ic_ad_arrow_right = com.torbedor.read.welriria.R.drawable.ic_ad_arrow_right;
    public static final int ic_pay_arrow_right = com.torbedor.read.welriria.R.drawable.ic_pay_arrow_right;
    public static final int retainBackground = com.torbedor.read.welriria.R.drawable.retain_background;
    public static final int timeBoxBackground = com.torbedor.read.welriria.R.drawable.time_box_background;
}
