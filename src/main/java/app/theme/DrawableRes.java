package app.theme;

/** Drawable resource ids under the names its callers use. */
public final class DrawableRes {

    private DrawableRes() {
    }

    public static final int DOWNLOAD_ACTIVE = com.torbedor.read.welriria.R.drawable.download_active;
    public static final int DOWNLOAD_IDLE = com.torbedor.read.welriria.R.drawable.download_idle;
    public static final int icBack = com.torbedor.read.welriria.R.drawable.ic_back;
}
