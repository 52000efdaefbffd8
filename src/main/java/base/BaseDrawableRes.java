package base;

import com.torbedor.read.welriria.R;

/** Drawable resource ids under the names its callers use. */
public final class BaseDrawableRes {

    private BaseDrawableRes() {
    }

    public static final int ic_loading = R.drawable.ic_loading;
}
