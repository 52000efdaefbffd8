/*
 * Exposes seventeen layout ids from the app's R class as static camelCase constants; each value is
 * R's layout id, so it can be handed to an inflater or to a view that takes a layout resource id.
 */
package res;

import com.torbedor.read.welriria.R;

/** Layout resource ids under the names its callers use. */
public final class LayoutRes {

    /**
     * Private, so only the static constants are used.
     */
    private LayoutRes() {
    }

    public static final int cardItem = R.layout.card_item;
    public static final int chipGroup = R.layout.chip_group;
    public static final int detailInfo = R.layout.detail_info;
    public static final int iconLabel = R.layout.icon_label;
    public static final int ixdaTraControls = R.layout.ixda_tra_controls;
    public static final int loadingItem = R.layout.loading_item;
    /**
     * notificationLarge and notificationSmall are two separate layout ids, each pointing at its
     * own R.layout entry.
     */
    public static final int notificationLarge = R.layout.notification_large;
    public static final int notificationSmall = R.layout.notification_small;
    public static final int playerCountdown = R.layout.player_countdown;
    public static final int playerCover = R.layout.player_cover;
    public static final int playerHeader = R.layout.player_header;
    public static final int playerOverlay = R.layout.player_overlay;
    public static final int playerRoundImage = R.layout.player_round_image;
    public static final int playerTabs = R.layout.player_tabs;
    public static final int pvCountdownTimer = R.layout.pv_countdown_timer;
    public static final int refreshList = R.layout.refresh_list;
    public static final int textItem = R.layout.text_item;
}
