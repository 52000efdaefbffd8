package ids;

import com.torbedor.read.welriria.R;

/** Drawable resource ids under the names its callers use. */
public final class DrawableIds {

    private DrawableIds() {
    }

    public static final int payMethodSelected = R.drawable.pay_method_selected;
    public static final int payMethodUnselected = R.drawable.pay_method_unselected;
}
