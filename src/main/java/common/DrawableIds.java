package common;

/** Drawable resource ids under the names its callers use. */
public final class DrawableIds {

    private DrawableIds() {
    }

    public static final int coin = com.torbedor.read.welriria.R.drawable.coin;
    public static final int layout_background = com.torbedor.read.welriria.R.drawable.layout_background;
}
