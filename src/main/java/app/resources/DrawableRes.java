package app.resources;

/** Drawable resource ids under the names its callers use. */
public final class DrawableRes {

    private DrawableRes() {
    }

    public static final int cardBackground = com.torbedor.read.welriria.R.drawable.card_background;
    public static final int exploreArrow = com.torbedor.read.welriria.R.drawable.explore_arrow;
    public static final int hotIcon = com.torbedor.read.welriria.R.drawable.hot_icon;
    public static final int titleLeftIcon = com.torbedor.read.welriria.R.drawable.title_left_icon;
    public static final int titleRightIcon = com.torbedor.read.welriria.R.drawable.title_right_icon;
}
