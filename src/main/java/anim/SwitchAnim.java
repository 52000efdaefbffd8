package anim;

/** Anim resource ids under the names its callers use. */
public final class SwitchAnim {

    private SwitchAnim() {
    }

    public static final int enter = com.torbedor.read.welriria.R.anim.enter;
    public static final int exit = com.torbedor.read.welriria.R.anim.exit;
}
