package shortplayres;

import com.torbedor.read.welriria.R;

/** Drawable resource ids under the names its callers use. */
public final class IxdaTraUIRes {

    private IxdaTraUIRes() {
    }

    public static final int subscribe_vip_card_bg = R.drawable.subscribe_vip_card_bg;
    public static final int subscribe_vip_icon = R.drawable.subscribe_vip_icon;
}
