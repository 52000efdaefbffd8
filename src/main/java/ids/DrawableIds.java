package ids;

/** Drawable resource ids under the names its callers use. */
public final class DrawableIds {

    private DrawableIds() {
    }

    public static final int payMethodSelected = com.torbedor.read.welriria.R.drawable.pay_method_selected;
    public static final int payMethodUnselected = com.torbedor.read.welriria.R.drawable.pay_method_unselected;
}
