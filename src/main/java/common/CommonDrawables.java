package common;

import com.torbedor.read.welriria.R;

/** Drawable resource ids under the names its callers use. */
public final class CommonDrawables {

    private CommonDrawables() {
    }

    public static final int icClose = R.drawable.ic_close;
}
