package app.res;

/** Drawable resource ids under the names its callers use. */
public final class LockIconRes {

    private LockIconRes() {
    }

    public static final int freeMode = com.torbedor.read.welriria.R.drawable.free_mode;
    public static final int locked = com.torbedor.read.welriria.R.drawable.locked;
    public static final int vipOnly = com.torbedor.read.welriria.R.drawable.vip_only;
}
