package images;

/** Drawable resource ids under the names its callers use. */
public final class Drawables {

    private Drawables() {
    }

    public static final int unlockBlockedIcon = com.torbedor.read.welriria.R.drawable.unlock_blocked_icon;
}
