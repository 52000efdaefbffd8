package uikit;

/** Drawable resource ids under the names its callers use. */
public final class DrawableRes {

    private DrawableRes() {
    }

    public static final int icUnlock = com.torbedor.read.welriria.R.drawable.ic_unlock;
}
