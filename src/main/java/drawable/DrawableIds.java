package drawable;

import com.torbedor.read.welriria.R;

/** Drawable resource ids under the names its callers use. */
public final class DrawableIds {

    private DrawableIds() {
    }

    public static final int bg_pv_gear_item_opt_sel = R.drawable.bg_pv_gear_item_opt_sel;
    public static final int bg_pv_gear_item_opt_sel2 = R.drawable.bg_pv_gear_item_opt_sel2;
}
