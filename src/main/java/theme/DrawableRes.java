package theme;

import com.torbedor.read.welriria.R;

/** Drawable resource ids under the names its callers use. */
public final class DrawableRes {

    private DrawableRes() {
    }

    public static final int PICTURE_EMPTY = R.drawable.picture_empty;
    public static final int icBack = R.drawable.ic_back;
    public static final int icRefresh = R.drawable.ic_refresh;
}
