/*
 * Gathers drawable ids for coins, arrows, pay method placeholders and a shimmer as static
 * constants that hold R's ids.
 */
package res;

import com.torbedor.read.welriria.R;

/** Drawable resource ids under the names its callers use. */
public final class DrawableIds {

    private DrawableIds() {
    }

    public static final int ARROW = R.drawable.arrow;
    public static final int coinIcon = R.drawable.coin_icon;
    public static final int icCoin = R.drawable.ic_coin;
    public static final int payMethodPlaceholder = R.drawable.pay_method_placeholder;
    public static final int payMethodPlaceholderDefault = R.drawable.pay_method_placeholder_default;
    public static final int payMethodPlaceholderType36 = R.drawable.pay_method_placeholder_type36;
    public static final int payMethodToggleArrow = R.drawable.pay_method_toggle_arrow;
    /**
     * price_end_icon keeps R's snake_case name, unlike the camelCase fields around it; its value
     * is still R.drawable.price_end_icon.
     */
    public static final int price_end_icon = R.drawable.price_end_icon;
    public static final int shimmer = R.drawable.shimmer;
}
