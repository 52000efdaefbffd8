package resource;

/** Drawable resource ids under the names its callers use. */
public final class DrawableIds {

    private DrawableIds() {
    }

    public static final int iconPaypal = com.torbedor.read.welriria.R.drawable.icon_paypal;
    public static final int iconPoints = com.torbedor.read.welriria.R.drawable.icon_points;
    public static final int iconStripe = com.torbedor.read.welriria.R.drawable.icon_stripe;
    public static final int iconWallet = com.torbedor.read.welriria.R.drawable.icon_wallet;
}
