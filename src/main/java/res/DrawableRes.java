package res;

/** Drawable resource ids under the names its callers use. */
public final class DrawableRes {

    private DrawableRes() {
    }

    public static final int cardCoverFrame = com.torbedor.read.welriria.R.drawable.card_cover_frame;
    public static final int closeIcon = com.torbedor.read.welriria.R.drawable.close_icon;
    public static final int dialogBackground = com.torbedor.read.welriria.R.drawable.dialog_background;
}
