package theme;

import com.torbedor.read.welriria.R;

/** Drawable resource ids under the names its callers use. */
public final class ThemeDrawables {

    private ThemeDrawables() {
    }

    public static final int ic_back = R.drawable.ic_back;
    public static final int ic_coupon_badge = R.drawable.ic_coupon_badge;
}
