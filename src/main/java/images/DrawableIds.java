/*
 * Ten constants, each copied from one R.drawable id, covering dialog, entry, placeholder, radio,
 * title and vip images; the private constructor keeps the class to its static fields.
 */
package images;

import com.torbedor.read.welriria.R;

/** Drawable resource ids under the names its callers use. */
public final class DrawableIds {

    private DrawableIds() {
    }

    public static final int dialogBadge = R.drawable.dialog_badge;
    public static final int dialogTop = R.drawable.dialog_top;
    public static final int floatEntry = R.drawable.float_entry;
    public static final int placeholderDefault = R.drawable.placeholder_default;
    public static final int placeholderType36 = R.drawable.placeholder_type36;
    /**
     * radioChecked and radioUnchecked form a pair for the two states of a radio mark.
     */
    public static final int radioChecked = R.drawable.radio_checked;
    public static final int radioUnchecked = R.drawable.radio_unchecked;
    public static final int titleBackground = R.drawable.title_background;
    public static final int vipBackground = R.drawable.vip_background;
    public static final int vipBenefitsIcon = R.drawable.vip_benefits_icon;
}
