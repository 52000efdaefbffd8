package shortplayres;

/** Drawable resource ids under the names its callers use. */
public final class IxdaTraUIRes {

    private IxdaTraUIRes() {
    }

    public static final int subscribe_vip_card_bg = com.torbedor.read.welriria.R.drawable.subscribe_vip_card_bg;
    public static final int subscribe_vip_icon = com.torbedor.read.welriria.R.drawable.subscribe_vip_icon;
}
