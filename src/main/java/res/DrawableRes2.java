package res;

/** Drawable resource ids under the names its callers use. */
public final class DrawableRes2 {

    private DrawableRes2() {
    }

    public static final int about_logo = com.torbedor.read.welriria.R.drawable.about_logo;
    public static final int bg_preview_play_detail = com.torbedor.read.welriria.R.drawable.bg_preview_play_detail;
    public static final int checkboxChecked = com.torbedor.read.welriria.R.drawable.checkbox_checked;
    public static final int checkboxUnchecked = com.torbedor.read.welriria.R.drawable.checkbox_unchecked;
    public static final int collectSelected = com.torbedor.read.welriria.R.drawable.collect_selected;
    public static final int collectUnselected = com.torbedor.read.welriria.R.drawable.collect_unselected;
    public static final int errorEmptyIcon = com.torbedor.read.welriria.R.drawable.error_empty_icon;
    public static final int ic_close = com.torbedor.read.welriria.R.drawable.ic_close;
    public static final int ic_pv_classic = com.torbedor.read.welriria.R.drawable.ic_pv_classic;
    public static final int ic_pv_hot = com.torbedor.read.welriria.R.drawable.ic_pv_hot;
    public static final int ic_pv_like = com.torbedor.read.welriria.R.drawable.ic_pv_like;
    public static final int ic_pv_play = com.torbedor.read.welriria.R.drawable.ic_pv_play;
    public static final int ic_pv_popularity = com.torbedor.read.welriria.R.drawable.ic_pv_popularity;
    public static final int iconChecked = com.torbedor.read.welriria.R.drawable.icon_checked;
    public static final int iconOff = com.torbedor.read.welriria.R.drawable.icon_off;
    public static final int iconOn = com.torbedor.read.welriria.R.drawable.icon_on;
    public static final int iconUnchecked = com.torbedor.read.welriria.R.drawable.icon_unchecked;
    public static final int likeSelected = com.torbedor.read.welriria.R.drawable.like_selected;
    public static final int likeUnselected = com.torbedor.read.welriria.R.drawable.like_unselected;
}
