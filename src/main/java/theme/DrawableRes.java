package theme;

/** Drawable resource ids under the names its callers use. */
public final class DrawableRes {

    private DrawableRes() {
    }

    public static final int PICTURE_EMPTY = com.torbedor.read.welriria.R.drawable.picture_empty;
    public static final int icBack = com.torbedor.read.welriria.R.drawable.ic_back;
    public static final int icRefresh = com.torbedor.read.welriria.R.drawable.ic_refresh;
}
