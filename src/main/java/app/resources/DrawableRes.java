/*
 * Repeats five R.drawable values under camel-cased names of their underscored resources; each
 * field equals the id it is assigned from, and the private constructor prevents instances.
 */
package app.resources;

import com.torbedor.read.welriria.R;

/** Drawable resource ids under the names its callers use. */
public final class DrawableRes {

    private DrawableRes() {
    }

    public static final int cardBackground = R.drawable.card_background;
    public static final int exploreArrow = R.drawable.explore_arrow;
    public static final int hotIcon = R.drawable.hot_icon;
    public static final int titleLeftIcon = R.drawable.title_left_icon;
    public static final int titleRightIcon = R.drawable.title_right_icon;
}
