package base;

import com.torbedor.read.welriria.R;

/** Anim resource ids under the names its callers use. */
public final class AppInitBase {

    private AppInitBase() {
    }

    public static final int finishInAnim = R.anim.push_right_in;
    public static final int finishOutAnim = R.anim.push_right_out;
}
