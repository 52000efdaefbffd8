/*
 * Repeats R.drawable values under caller-facing field names, some camel-cased from the underscored
 * resource name, some the same; each field equals the drawable id it is assigned from, and no
 * instance can be made.
 */
package app.resource;

import com.torbedor.read.welriria.R;

/** Drawable resource ids under the names its callers use. */
public final class DrawableIds {

    private DrawableIds() {
    }

    public static final int bonusIcon = R.drawable.bonus_icon;
    public static final int coinIcon = R.drawable.coin_icon;
    public static final int f = R.drawable.f;
    public static final int g = R.drawable.g;
    public static final int gearBackground = R.drawable.gear_background;
    public static final int icon36 = R.drawable.icon36;
    public static final int iconDefault = R.drawable.icon_default;
    public static final int j = R.drawable.j;
    public static final int l = R.drawable.l;
}
