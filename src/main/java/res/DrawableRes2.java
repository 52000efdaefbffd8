/*
 * Exposes nineteen drawable ids from the app's R class as static constants, some under R's
 * snake_case names and some in camelCase, each holding R's id unchanged so it can be passed to any
 * drawable lookup.
 */
package res;

import com.torbedor.read.welriria.R;

/** Drawable resource ids under the names its callers use. */
public final class DrawableRes2 {

    /**
     * Private, so only the static fields are reachable and no instance exists.
     */
    private DrawableRes2() {
    }

    /**
     * A class with the same name sits in playerres with other fields; a caller gets this one only
     * by importing res.DrawableRes2.
     */
    public static final int about_logo = R.drawable.about_logo;
    public static final int bg_preview_play_detail = R.drawable.bg_preview_play_detail;
    public static final int checkboxChecked = R.drawable.checkbox_checked;
    public static final int checkboxUnchecked = R.drawable.checkbox_unchecked;
    /**
     * Selected and unselected ids come in pairs, e.g. collectSelected and collectUnselected, so a
     * caller picks one of the two by state.
     */
    public static final int collectSelected = R.drawable.collect_selected;
    public static final int collectUnselected = R.drawable.collect_unselected;
    public static final int errorEmptyIcon = R.drawable.error_empty_icon;
    public static final int ic_close = R.drawable.ic_close;
    public static final int ic_pv_classic = R.drawable.ic_pv_classic;
    public static final int ic_pv_hot = R.drawable.ic_pv_hot;
    public static final int ic_pv_like = R.drawable.ic_pv_like;
    public static final int ic_pv_play = R.drawable.ic_pv_play;
    public static final int ic_pv_popularity = R.drawable.ic_pv_popularity;
    public static final int iconChecked = R.drawable.icon_checked;
    public static final int iconOff = R.drawable.icon_off;
    public static final int iconOn = R.drawable.icon_on;
    public static final int iconUnchecked = R.drawable.icon_unchecked;
    public static final int likeSelected = R.drawable.like_selected;
    public static final int likeUnselected = R.drawable.like_unselected;
}
