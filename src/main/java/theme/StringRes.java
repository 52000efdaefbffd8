/*
 * Copies string ids from R.string under the names callers use; every field here keeps the
 * resource's own name exactly, whether it was declared in upper snake case, lower snake case or
 * camel case.
 */
package theme;

import com.torbedor.read.welriria.R;

/** String resource ids under the names its callers use. */
public final class StringRes {

    private StringRes() {
    }

    /**
     * Each field holds only the id, not the text; callers read the text with getString, for
     * example through StringResolver.getString, which uses the app's language.
     */
    public static final int CANCEL_RETAIN_EXPIRE_SOON_TIP = R.string.CANCEL_RETAIN_EXPIRE_SOON_TIP;
    public static final int CANCEL_RETAIN_EXPIRE_TIP = R.string.CANCEL_RETAIN_EXPIRE_TIP;
    public static final int CANCEL_RETAIN_GIFT_TIP = R.string.CANCEL_RETAIN_GIFT_TIP;
    public static final int CANCEL_RETAIN_OFFSET_NUM = R.string.CANCEL_RETAIN_OFFSET_NUM;
    public static final int CANCEL_RETAIN_TIP = R.string.CANCEL_RETAIN_TIP;
    public static final int NETWORK_NOT_CONNECTED = R.string.NETWORK_NOT_CONNECTED;
    public static final int OPENED_FEE_END_AD_VIP = R.string.OPENED_FEE_END_AD_VIP;
    public static final int benefitPayLabel = R.string.benefitPayLabel;
    public static final int episodeTitle = R.string.episodeTitle;
    public static final int loadMoreFooter = R.string.loadMoreFooter;
    public static final int loginErrorMessage = R.string.loginErrorMessage;
    public static final int loginErrorTitle = R.string.loginErrorTitle;
    public static final int membershipExpiryLabel = R.string.membershipExpiryLabel;
    public static final int membershipExpiryTitle = R.string.membershipExpiryTitle;
    /**
     * ok, pause_all and start_all keep lower-case names because the fields copy the resource
     * names; renaming a resource needs the field renamed too, or this class stops compiling.
     */
    public static final int ok = R.string.ok;
    public static final int pause_all = R.string.pause_all;
    public static final int payLabel = R.string.payLabel;
    public static final int renewalReminderTitle = R.string.renewalReminderTitle;
    public static final int start_all = R.string.start_all;
    public static final int tagChannelTabHot = R.string.tagChannelTabHot;
    public static final int tagChannelTabNew = R.string.tagChannelTabNew;
    public static final int vipButtonText = R.string.vipButtonText;
    public static final int vipDurationHour = R.string.vipDurationHour;
    public static final int vipDurationHourMinute = R.string.vipDurationHourMinute;
    public static final int vipDurationMinute = R.string.vipDurationMinute;
    public static final int vipPriceFormat = R.string.vipPriceFormat;
    public static final int vipTitle = R.string.vipTitle;
}
