package app.res;

/** Drawable resource ids under the names its callers use. */
public final class DrawableRes2 {

    private DrawableRes2() {
    }

    public static final int TAB_ICON_A = com.torbedor.read.welriria.R.drawable.tab_icon_a;
    public static final int TAB_ICON_B = com.torbedor.read.welriria.R.drawable.tab_icon_b;
    public static final int TAB_ICON_C = com.torbedor.read.welriria.R.drawable.tab_icon_c;
    public static final int TAB_ICON_D = com.torbedor.read.welriria.R.drawable.tab_icon_d;
    public static final int TAB_ICON_DEFAULT = com.torbedor.read.welriria.R.drawable.tab_icon_default;
    public static final int ad_renewal_dialog_header = com.torbedor.read.welriria.R.drawable.ad_renewal_dialog_header;
    public static final int deleteAccountAssetIcon = com.torbedor.read.welriria.R.drawable.delete_account_asset_icon;
    public static final int deleteAccountDataIcon = com.torbedor.read.welriria.R.drawable.delete_account_data_icon;
    public static final int deleteAccountNoticeIcon = com.torbedor.read.welriria.R.drawable.delete_account_notice_icon;
    public static final int deleteAccountSecurityIcon = com.torbedor.read.welriria.R.drawable.delete_account_security_icon;
    public static final int deleteAccountServiceIcon = com.torbedor.read.welriria.R.drawable.delete_account_service_icon;
    public static final int deleteAccountVipIcon = com.torbedor.read.welriria.R.drawable.delete_account_vip_icon;
    public static final int ic_dialog_close = com.torbedor.read.welriria.R.drawable.ic_dialog_close;
    public static final int ic_unlock_dark = com.torbedor.read.welriria.R.drawable.ic_unlock_dark;
    public static final int ic_unlock_outline = com.torbedor.read.welriria.R.drawable.ic_unlock_outline;
    public static final int pv_bg_play_button = com.torbedor.read.welriria.R.drawable.pv_bg_play_button;
    public static final int pv_bg_reserve_button = com.torbedor.read.welriria.R.drawable.pv_bg_reserve_button;
    public static final int pv_ic_play = com.torbedor.read.welriria.R.drawable.pv_ic_play;
    public static final int pv_ic_reserve = com.torbedor.read.welriria.R.drawable.pv_ic_reserve;
    public static final int pv_ic_reserved = com.torbedor.read.welriria.R.drawable.pv_ic_reserved;
}
