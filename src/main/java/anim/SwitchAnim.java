package anim;

import com.torbedor.read.welriria.R;

/** Anim resource ids under the names its callers use. */
public final class SwitchAnim {

    private SwitchAnim() {
    }

    public static final int enter = R.anim.enter;
    public static final int exit = R.anim.exit;
}
