package res;

import com.torbedor.read.welriria.R;

/** Drawable resource ids under the names its callers use. */
public final class CommonDrawableRes {

    private CommonDrawableRes() {
    }

    public static final int expandArrow = R.drawable.expand_arrow;
    public static final int expandBackground = R.drawable.expand_background;
}
