package app.drawable;

import com.torbedor.read.welriria.R;

/** Drawable resource ids under the names its callers use. */
public final class DrawableRes2 {

    private DrawableRes2() {
    }

    public static final int left = R.drawable.left;
    public static final int right = R.drawable.right;
}
