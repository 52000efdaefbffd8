package app.res;

/** Drawable resource ids under the names its callers use. */
public final class DrawableIds {

    private DrawableIds() {
    }

    public static final int COIN_ICON = com.torbedor.read.welriria.R.drawable.coin_icon;
    public static final int RETAIN_BG = com.torbedor.read.welriria.R.drawable.retain_bg;
    public static final int RETAIN_BG_SELECTED = com.torbedor.read.welriria.R.drawable.retain_bg_selected;
    public static final int bg_pay_method = com.torbedor.read.welriria.R.drawable.bg_pay_method;
    public static final int bg_pay_method_selected = com.torbedor.read.welriria.R.drawable.bg_pay_method_selected;
    public static final int gearItemBg = com.torbedor.read.welriria.R.drawable.gear_item_bg;
}
