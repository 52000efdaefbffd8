package theme;

/** Drawable resource ids under the names its callers use. */
public final class DrawableRes2 {

    private DrawableRes2() {
    }

    public static final int app_icon_close_card_ad = com.torbedor.read.welriria.R.drawable.app_icon_close_card_ad;
    public static final int benefit_icon_first = com.torbedor.read.welriria.R.drawable.benefit_icon_first;
    public static final int benefit_icon_second = com.torbedor.read.welriria.R.drawable.benefit_icon_second;
    public static final int bg_quality_vip = com.torbedor.read.welriria.R.drawable.bg_quality_vip;
    public static final int countIconActive = com.torbedor.read.welriria.R.drawable.count_icon_active;
    public static final int countIconInactive = com.torbedor.read.welriria.R.drawable.count_icon_inactive;
    public static final int icLoadingRotate = com.torbedor.read.welriria.R.drawable.ic_loading_rotate;
    public static final int ic_close = com.torbedor.read.welriria.R.drawable.ic_close;
    public static final int ic_quality_hd = com.torbedor.read.welriria.R.drawable.ic_quality_hd;
    public static final int ic_quality_vip_tag = com.torbedor.read.welriria.R.drawable.ic_quality_vip_tag;
    public static final int video_unlock_show = com.torbedor.read.welriria.R.drawable.video_unlock_show;
    public static final int vip_benefit_icon = com.torbedor.read.welriria.R.drawable.vip_benefit_icon;
    public static final int welfareDialogBackground = com.torbedor.read.welriria.R.drawable.welfare_dialog_background;
}
