package res;

/** Drawable resource ids under the names its callers use. */
public final class DrawableIds {

    private DrawableIds() {
    }

    public static final int ARROW = com.torbedor.read.welriria.R.drawable.arrow;
    public static final int coinIcon = com.torbedor.read.welriria.R.drawable.coin_icon;
    public static final int icCoin = com.torbedor.read.welriria.R.drawable.ic_coin;
    public static final int payMethodPlaceholder = com.torbedor.read.welriria.R.drawable.pay_method_placeholder;
    public static final int payMethodPlaceholderDefault = com.torbedor.read.welriria.R.drawable.pay_method_placeholder_default;
    public static final int payMethodPlaceholderType36 = com.torbedor.read.welriria.R.drawable.pay_method_placeholder_type36;
    public static final int payMethodToggleArrow = com.torbedor.read.welriria.R.drawable.pay_method_toggle_arrow;
    public static final int price_end_icon = com.torbedor.read.welriria.R.drawable.price_end_icon;
    public static final int shimmer = com.torbedor.read.welriria.R.drawable.shimmer;
}
