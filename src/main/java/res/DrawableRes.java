package res;

import com.torbedor.read.welriria.R;

/** Drawable resource ids under the names its callers use. */
public final class DrawableRes {

    private DrawableRes() {
    }

    public static final int cardCoverFrame = R.drawable.card_cover_frame;
    public static final int closeIcon = R.drawable.close_icon;
    public static final int dialogBackground = R.drawable.dialog_background;
}
