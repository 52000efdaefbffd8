package base;

/** Drawable resource ids under the names its callers use. */
public final class BaseDrawableRes {

    private BaseDrawableRes() {
    }

    public static final int ic_loading = com.torbedor.read.welriria.R.drawable.ic_loading;
}
