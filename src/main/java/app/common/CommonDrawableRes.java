package app.common;

/** Drawable resource ids under the names its callers use. */
public final class CommonDrawableRes {

    private CommonDrawableRes() {
    }

    public static final int icChecked = com.torbedor.read.welriria.R.drawable.ic_checked;
    public static final int icEdit = com.torbedor.read.welriria.R.drawable.ic_edit;
    public static final int icUnchecked = com.torbedor.read.welriria.R.drawable.ic_unchecked;
}
