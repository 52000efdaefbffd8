package common;

import com.torbedor.read.welriria.R;

/** Drawable resource ids under the names its callers use. */
public final class CommonDrawableRes {

    private CommonDrawableRes() {
    }

    public static final int iconClose = R.drawable.icon_close;
}
