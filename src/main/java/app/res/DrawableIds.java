/*
 * Re-exports six drawable resource ids as constants: the retain and pay method backgrounds, each
 * with a selected variant, plus a coin icon and a gear item background.
 */
package app.res;

import com.torbedor.read.welriria.R;

/** Drawable resource ids under the names its callers use. */
public final class DrawableIds {

    private DrawableIds() {
    }

    public static final int COIN_ICON = R.drawable.coin_icon;
    public static final int RETAIN_BG = R.drawable.retain_bg;
    public static final int RETAIN_BG_SELECTED = R.drawable.retain_bg_selected;
    public static final int bg_pay_method = R.drawable.bg_pay_method;
    public static final int bg_pay_method_selected = R.drawable.bg_pay_method_selected;
    public static final int gearItemBg = R.drawable.gear_item_bg;
}
