package common;

import com.torbedor.read.welriria.R;

/** Drawable resource ids under the names its callers use. */
public final class DrawableIds {

    private DrawableIds() {
    }

    public static final int coin = R.drawable.coin;
    public static final int layout_background = R.drawable.layout_background;
}
