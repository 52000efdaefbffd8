package res;

/** Layout resource ids under the names its callers use. */
public final class LayoutRes {

    private LayoutRes() {
    }

    public static final int cardItem = com.torbedor.read.welriria.R.layout.card_item;
    public static final int chipGroup = com.torbedor.read.welriria.R.layout.chip_group;
    public static final int detailInfo = com.torbedor.read.welriria.R.layout.detail_info;
    public static final int iconLabel = com.torbedor.read.welriria.R.layout.icon_label;
    public static final int ixdaTraControls = com.torbedor.read.welriria.R.layout.ixda_tra_controls;
    public static final int loadingItem = com.torbedor.read.welriria.R.layout.loading_item;
    public static final int notificationLarge = com.torbedor.read.welriria.R.layout.notification_large;
    public static final int notificationSmall = com.torbedor.read.welriria.R.layout.notification_small;
    public static final int playerCountdown = com.torbedor.read.welriria.R.layout.player_countdown;
    public static final int playerCover = com.torbedor.read.welriria.R.layout.player_cover;
    public static final int playerHeader = com.torbedor.read.welriria.R.layout.player_header;
    public static final int playerOverlay = com.torbedor.read.welriria.R.layout.player_overlay;
    public static final int playerRoundImage = com.torbedor.read.welriria.R.layout.player_round_image;
    public static final int playerTabs = com.torbedor.read.welriria.R.layout.player_tabs;
    public static final int pvCountdownTimer = com.torbedor.read.welriria.R.layout.pv_countdown_timer;
    public static final int refreshList = com.torbedor.read.welriria.R.layout.refresh_list;
    public static final int textItem = com.torbedor.read.welriria.R.layout.text_item;
}
