/*
 * Exposes drawable resource ids as static int constants for callers that name icons, placeholders
 * and backgrounds. Every initializer spells out com.torbedor.read.welriria.R in full because the
 * class also declares an int field named R, which would hide the generated R class inside this
 * body. Several names are aliases for the same id, while lookalike names often point to separate
 * drawables, so the field chosen decides which image is drawn.
 */
package app.theme;

/** Drawable resource ids under the names its callers use. */
public final class DrawableRes2 {

    /**
     * Private, so the class only serves its constants.
     */
    private DrawableRes2() {
    }

    /**
     * BUTTON_BACKGROUND and buttonBackground both hold button_background. EMPTY_ICON with
     * emptyIcon and NETWORK_ERROR_ICON with networkErrorIcon are paired the same way, so either
     * spelling gives the same id.
     */
    public static final int BUTTON_BACKGROUND = com.torbedor.read.welriria.R.drawable.button_background;
    public static final int EMPTY_ICON = com.torbedor.read.welriria.R.drawable.empty_icon;
    public static final int ICON_DOWNLOADED = com.torbedor.read.welriria.R.drawable.icon_downloaded;
    public static final int ICON_DOWNLOADING = com.torbedor.read.welriria.R.drawable.icon_downloading;
    public static final int ICON_PENDING = com.torbedor.read.welriria.R.drawable.icon_pending;
    public static final int ICON_SELECTED = com.torbedor.read.welriria.R.drawable.icon_selected;
    public static final int ICON_UNSELECTED = com.torbedor.read.welriria.R.drawable.icon_unselected;
    public static final int NETWORK_ERROR_ICON = com.torbedor.read.welriria.R.drawable.network_error_icon;
    /**
     * Inside this class a plain R.drawable would be read as field access on this int and fail to
     * compile, since Java lets a variable obscure a type of the same name. That is why each
     * reference carries the full package.
     */
    public static final int R = com.torbedor.read.welriria.R.drawable.r;
    public static final int arrow = com.torbedor.read.welriria.R.drawable.arrow;
    public static final int benefitBottomEndFeatureIcon = com.torbedor.read.welriria.R.drawable.benefit_bottom_end_feature_icon;
    public static final int benefitBottomEndIcon = com.torbedor.read.welriria.R.drawable.benefit_bottom_end_icon;
    public static final int benefitBottomStartIcon = com.torbedor.read.welriria.R.drawable.benefit_bottom_start_icon;
    public static final int benefitTopEndIcon = com.torbedor.read.welriria.R.drawable.benefit_top_end_icon;
    public static final int benefitTopStartIcon = com.torbedor.read.welriria.R.drawable.benefit_top_start_icon;
    public static final int bg_cashier_vip_gear_placeholder = com.torbedor.read.welriria.R.drawable.bg_cashier_vip_gear_placeholder;
    public static final int bg_pv_cover_placeholder = com.torbedor.read.welriria.R.drawable.bg_pv_cover_placeholder;
    public static final int buttonBackground = com.torbedor.read.welriria.R.drawable.button_background;
    public static final int close = com.torbedor.read.welriria.R.drawable.close;
    public static final int collectEmptyIcon = com.torbedor.read.welriria.R.drawable.collect_empty_icon;
    public static final int collectPlaceholderCover = com.torbedor.read.welriria.R.drawable.collect_placeholder_cover;
    /**
     * coverPlaceholder, defaultCover, defaultImage, collectPlaceholderCover and ic_default_cover2
     * are five distinct drawables, as are the two bg_ placeholders above.
     */
    public static final int coverPlaceholder = com.torbedor.read.welriria.R.drawable.cover_placeholder;
    public static final int defaultCover = com.torbedor.read.welriria.R.drawable.default_cover;
    public static final int defaultImage = com.torbedor.read.welriria.R.drawable.default_image;
    /**
     * empty, emptyDark and emptyIcon are three separate drawables, and only emptyIcon equals
     * EMPTY_ICON.
     */
    public static final int empty = com.torbedor.read.welriria.R.drawable.empty;
    public static final int emptyDark = com.torbedor.read.welriria.R.drawable.empty_dark;
    public static final int emptyIcon = com.torbedor.read.welriria.R.drawable.empty_icon;
    /**
     * error, errorIcon and networkErrorIcon each name their own drawable.
     */
    public static final int error = com.torbedor.read.welriria.R.drawable.error;
    public static final int errorIcon = com.torbedor.read.welriria.R.drawable.error_icon;
    public static final int feed_skeleton_loading_bg = com.torbedor.read.welriria.R.drawable.feed_skeleton_loading_bg;
    public static final int headerBackground = com.torbedor.read.welriria.R.drawable.header_background;
    /**
     * ic_check_on/off and ic_check_selected/unselected are two different drawable pairs, and
     * ICON_SELECTED/ICON_UNSELECTED are a third.
     */
    public static final int ic_check_off = com.torbedor.read.welriria.R.drawable.ic_check_off;
    public static final int ic_check_on = com.torbedor.read.welriria.R.drawable.ic_check_on;
    public static final int ic_check_selected = com.torbedor.read.welriria.R.drawable.ic_check_selected;
    public static final int ic_check_unselected = com.torbedor.read.welriria.R.drawable.ic_check_unselected;
    /**
     * ic_close, close and more_dialog_close are three distinct drawables.
     */
    public static final int ic_close = com.torbedor.read.welriria.R.drawable.ic_close;
    public static final int ic_default_cover2 = com.torbedor.read.welriria.R.drawable.ic_default_cover2;
    public static final int ic_title_arrow = com.torbedor.read.welriria.R.drawable.ic_title_arrow;
    public static final int ic_welfare = com.torbedor.read.welriria.R.drawable.ic_welfare;
    public static final int img_cashier_vip_banner = com.torbedor.read.welriria.R.drawable.img_cashier_vip_banner;
    /**
     * loading, loadingIcon and loadingIconActive are three separate images.
     */
    public static final int loading = com.torbedor.read.welriria.R.drawable.loading;
    public static final int loadingIcon = com.torbedor.read.welriria.R.drawable.loading_icon;
    public static final int loadingIconActive = com.torbedor.read.welriria.R.drawable.loading_icon_active;
    public static final int more_dialog_close = com.torbedor.read.welriria.R.drawable.more_dialog_close;
    public static final int networkErrorIcon = com.torbedor.read.welriria.R.drawable.network_error_icon;
    public static final int notificationIcon = com.torbedor.read.welriria.R.drawable.notification_icon;
    public static final int push_small_icon = com.torbedor.read.welriria.R.drawable.push_small_icon;
    public static final int rectangular = com.torbedor.read.welriria.R.drawable.rectangular;
    public static final int refreshIcon = com.torbedor.read.welriria.R.drawable.refresh_icon;
    public static final int subscribeCardBadge = com.torbedor.read.welriria.R.drawable.subscribe_card_badge;
    /**
     * switch_thumb and switch_track are separate drawables.
     */
    public static final int switch_thumb = com.torbedor.read.welriria.R.drawable.switch_thumb;
    public static final int switch_track = com.torbedor.read.welriria.R.drawable.switch_track;
    public static final int unlockIcon = com.torbedor.read.welriria.R.drawable.unlock_icon;
    public static final int walletBonusIcon = com.torbedor.read.welriria.R.drawable.wallet_bonus_icon;
    public static final int walletCoinIcon = com.torbedor.read.welriria.R.drawable.wallet_coin_icon;
}
