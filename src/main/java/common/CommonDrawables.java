package common;

/** Drawable resource ids under the names its callers use. */
public final class CommonDrawables {

    private CommonDrawables() {
    }

    public static final int icClose = com.torbedor.read.welriria.R.drawable.ic_close;
}
