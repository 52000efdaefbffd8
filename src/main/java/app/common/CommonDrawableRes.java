package app.common;

import com.torbedor.read.welriria.R;

/** Drawable resource ids under the names its callers use. */
public final class CommonDrawableRes {

    private CommonDrawableRes() {
    }

    public static final int icChecked = R.drawable.ic_checked;
    public static final int icEdit = R.drawable.ic_edit;
    public static final int icUnchecked = R.drawable.ic_unchecked;
}
