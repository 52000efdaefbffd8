/*
 * Collects drawable resource ids as constants: tab icons with a default, a dialog header, account
 * deletion icons, dialog close and unlock icons, and play and reserve button backgrounds and
 * icons. Callers refer to them without using the app's R class.
 */
package app.res;

import com.torbedor.read.welriria.R;

/** Drawable resource ids under the names its callers use. */
public final class DrawableRes2 {

    /**
     * The private constructor leaves the class with only its static constants.
     */
    private DrawableRes2() {
    }

    /**
     * There are five tab icon ids: four lettered ones and a default.
     */
    public static final int TAB_ICON_A = R.drawable.tab_icon_a;
    public static final int TAB_ICON_B = R.drawable.tab_icon_b;
    public static final int TAB_ICON_C = R.drawable.tab_icon_c;
    public static final int TAB_ICON_D = R.drawable.tab_icon_d;
    public static final int TAB_ICON_DEFAULT = R.drawable.tab_icon_default;
    public static final int ad_renewal_dialog_header = R.drawable.ad_renewal_dialog_header;
    /**
     * The six account deletion icons follow in alphabetical order.
     */
    public static final int deleteAccountAssetIcon = R.drawable.delete_account_asset_icon;
    public static final int deleteAccountDataIcon = R.drawable.delete_account_data_icon;
    public static final int deleteAccountNoticeIcon = R.drawable.delete_account_notice_icon;
    public static final int deleteAccountSecurityIcon = R.drawable.delete_account_security_icon;
    public static final int deleteAccountServiceIcon = R.drawable.delete_account_service_icon;
    public static final int deleteAccountVipIcon = R.drawable.delete_account_vip_icon;
    public static final int ic_dialog_close = R.drawable.ic_dialog_close;
    public static final int ic_unlock_dark = R.drawable.ic_unlock_dark;
    public static final int ic_unlock_outline = R.drawable.ic_unlock_outline;
    public static final int pv_bg_play_button = R.drawable.pv_bg_play_button;
    public static final int pv_bg_reserve_button = R.drawable.pv_bg_reserve_button;
    /**
     * The reserve icon comes as two ids, pv_ic_reserve and pv_ic_reserved.
     */
    public static final int pv_ic_play = R.drawable.pv_ic_play;
    public static final int pv_ic_reserve = R.drawable.pv_ic_reserve;
    public static final int pv_ic_reserved = R.drawable.pv_ic_reserved;
}
