package images;

/** Drawable resource ids under the names its callers use. */
public final class DrawableIds {

    private DrawableIds() {
    }

    public static final int dialogBadge = com.torbedor.read.welriria.R.drawable.dialog_badge;
    public static final int dialogTop = com.torbedor.read.welriria.R.drawable.dialog_top;
    public static final int floatEntry = com.torbedor.read.welriria.R.drawable.float_entry;
    public static final int placeholderDefault = com.torbedor.read.welriria.R.drawable.placeholder_default;
    public static final int placeholderType36 = com.torbedor.read.welriria.R.drawable.placeholder_type36;
    public static final int radioChecked = com.torbedor.read.welriria.R.drawable.radio_checked;
    public static final int radioUnchecked = com.torbedor.read.welriria.R.drawable.radio_unchecked;
    public static final int titleBackground = com.torbedor.read.welriria.R.drawable.title_background;
    public static final int vipBackground = com.torbedor.read.welriria.R.drawable.vip_background;
    public static final int vipBenefitsIcon = com.torbedor.read.welriria.R.drawable.vip_benefits_icon;
}
