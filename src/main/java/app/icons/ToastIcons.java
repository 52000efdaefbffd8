package app.icons;

/** Drawable resource ids under the names its callers use. */
public final class ToastIcons {

    private ToastIcons() {
    }

    public static final int REWARD = com.torbedor.read.welriria.R.drawable.reward;
}
