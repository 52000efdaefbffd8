package app.drawable;

/** Drawable resource ids under the names its callers use. */
public final class DrawableRes2 {

    private DrawableRes2() {
    }

    public static final int left = com.torbedor.read.welriria.R.drawable.left;
    public static final int right = com.torbedor.read.welriria.R.drawable.right;
}
