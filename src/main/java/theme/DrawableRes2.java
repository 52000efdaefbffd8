/*
 * Copies drawable ids from R.drawable under the names callers use, for icons, badges and
 * backgrounds; some fields keep the snake-case resource name and others use a camel-case name.
 */
package theme;

import com.torbedor.read.welriria.R;

/** Drawable resource ids under the names its callers use. */
public final class DrawableRes2 {

    private DrawableRes2() {
    }

    public static final int app_icon_close_card_ad = R.drawable.app_icon_close_card_ad;
    public static final int benefit_icon_first = R.drawable.benefit_icon_first;
    public static final int benefit_icon_second = R.drawable.benefit_icon_second;
    public static final int bg_quality_vip = R.drawable.bg_quality_vip;
    /**
     * countIconActive, countIconInactive, icLoadingRotate and welfareDialogBackground differ from
     * their snake-case resource names, so search by the resource name on the right when tracing
     * one of them.
     */
    public static final int countIconActive = R.drawable.count_icon_active;
    public static final int countIconInactive = R.drawable.count_icon_inactive;
    public static final int icLoadingRotate = R.drawable.ic_loading_rotate;
    public static final int ic_close = R.drawable.ic_close;
    public static final int ic_quality_hd = R.drawable.ic_quality_hd;
    public static final int ic_quality_vip_tag = R.drawable.ic_quality_vip_tag;
    public static final int video_unlock_show = R.drawable.video_unlock_show;
    public static final int vip_benefit_icon = R.drawable.vip_benefit_icon;
    public static final int welfareDialogBackground = R.drawable.welfare_dialog_background;
}
