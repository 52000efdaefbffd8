package app.resource;

/** Drawable resource ids under the names its callers use. */
public final class DrawableIds {

    private DrawableIds() {
    }

    public static final int bonusIcon = com.torbedor.read.welriria.R.drawable.bonus_icon;
    public static final int coinIcon = com.torbedor.read.welriria.R.drawable.coin_icon;
    public static final int f = com.torbedor.read.welriria.R.drawable.f;
    public static final int g = com.torbedor.read.welriria.R.drawable.g;
    public static final int gearBackground = com.torbedor.read.welriria.R.drawable.gear_background;
    public static final int icon36 = com.torbedor.read.welriria.R.drawable.icon36;
    public static final int iconDefault = com.torbedor.read.welriria.R.drawable.icon_default;
    public static final int j = com.torbedor.read.welriria.R.drawable.j;
    public static final int l = com.torbedor.read.welriria.R.drawable.l;
}
