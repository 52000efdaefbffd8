package theme;

/** Drawable resource ids under the names its callers use. */
public final class ThemeDrawables {

    private ThemeDrawables() {
    }

    public static final int ic_back = com.torbedor.read.welriria.R.drawable.ic_back;
    public static final int ic_coupon_badge = com.torbedor.read.welriria.R.drawable.ic_coupon_badge;
}
