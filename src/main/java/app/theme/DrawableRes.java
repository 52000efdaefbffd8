package app.theme;

import com.torbedor.read.welriria.R;

/** Drawable resource ids under the names its callers use. */
public final class DrawableRes {

    private DrawableRes() {
    }

    public static final int DOWNLOAD_ACTIVE = R.drawable.download_active;
    public static final int DOWNLOAD_IDLE = R.drawable.download_idle;
    public static final int icBack = R.drawable.ic_back;
}
