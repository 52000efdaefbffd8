package images;

import com.torbedor.read.welriria.R;

/** Drawable resource ids under the names its callers use. */
public final class Drawables {

    private Drawables() {
    }

    public static final int unlockBlockedIcon = R.drawable.unlock_blocked_icon;
}
