package resource;

import com.torbedor.read.welriria.R;

/** Drawable resource ids under the names its callers use. */
public final class DrawableIds {

    private DrawableIds() {
    }

    public static final int iconPaypal = R.drawable.icon_paypal;
    public static final int iconPoints = R.drawable.icon_points;
    public static final int iconStripe = R.drawable.icon_stripe;
    public static final int iconWallet = R.drawable.icon_wallet;
}
