package theme;

/** String resource ids under the names its callers use. */
public final class StringRes {

    private StringRes() {
    }

    public static final int CANCEL_RETAIN_EXPIRE_SOON_TIP = com.torbedor.read.welriria.R.string.CANCEL_RETAIN_EXPIRE_SOON_TIP;
    public static final int CANCEL_RETAIN_EXPIRE_TIP = com.torbedor.read.welriria.R.string.CANCEL_RETAIN_EXPIRE_TIP;
    public static final int CANCEL_RETAIN_GIFT_TIP = com.torbedor.read.welriria.R.string.CANCEL_RETAIN_GIFT_TIP;
    public static final int CANCEL_RETAIN_OFFSET_NUM = com.torbedor.read.welriria.R.string.CANCEL_RETAIN_OFFSET_NUM;
    public static final int CANCEL_RETAIN_TIP = com.torbedor.read.welriria.R.string.CANCEL_RETAIN_TIP;
    public static final int NETWORK_NOT_CONNECTED = com.torbedor.read.welriria.R.string.NETWORK_NOT_CONNECTED;
    public static final int OPENED_FEE_END_AD_VIP = com.torbedor.read.welriria.R.string.OPENED_FEE_END_AD_VIP;
    public static final int benefitPayLabel = com.torbedor.read.welriria.R.string.benefitPayLabel;
    public static final int episodeTitle = com.torbedor.read.welriria.R.string.episodeTitle;
    public static final int loadMoreFooter = com.torbedor.read.welriria.R.string.loadMoreFooter;
    public static final int loginErrorMessage = com.torbedor.read.welriria.R.string.loginErrorMessage;
    public static final int loginErrorTitle = com.torbedor.read.welriria.R.string.loginErrorTitle;
    public static final int membershipExpiryLabel = com.torbedor.read.welriria.R.string.membershipExpiryLabel;
    public static final int membershipExpiryTitle = com.torbedor.read.welriria.R.string.membershipExpiryTitle;
    public static final int ok = com.torbedor.read.welriria.R.string.ok;
    public static final int pause_all = com.torbedor.read.welriria.R.string.pause_all;
    public static final int payLabel = com.torbedor.read.welriria.R.string.payLabel;
    public static final int renewalReminderTitle = com.torbedor.read.welriria.R.string.renewalReminderTitle;
    public static final int start_all = com.torbedor.read.welriria.R.string.start_all;
    public static final int tagChannelTabHot = com.torbedor.read.welriria.R.string.tagChannelTabHot;
    public static final int tagChannelTabNew = com.torbedor.read.welriria.R.string.tagChannelTabNew;
    public static final int vipButtonText = com.torbedor.read.welriria.R.string.vipButtonText;
    public static final int vipDurationHour = com.torbedor.read.welriria.R.string.vipDurationHour;
    public static final int vipDurationHourMinute = com.torbedor.read.welriria.R.string.vipDurationHourMinute;
    public static final int vipDurationMinute = com.torbedor.read.welriria.R.string.vipDurationMinute;
    public static final int vipPriceFormat = com.torbedor.read.welriria.R.string.vipPriceFormat;
    public static final int vipTitle = com.torbedor.read.welriria.R.string.vipTitle;
}
