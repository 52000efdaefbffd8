package app.res;

import com.torbedor.read.welriria.R;

/** Drawable resource ids under the names its callers use. */
public final class LockIconRes {

    private LockIconRes() {
    }

    public static final int freeMode = R.drawable.free_mode;
    public static final int locked = R.drawable.locked;
    public static final int vipOnly = R.drawable.vip_only;
}
