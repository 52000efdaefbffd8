package res;

import com.torbedor.read.welriria.R;

/** Color resource ids under the names its callers use. */
public final class DialogRes {

    private DialogRes() {
    }

    public static final int TRANSPARENT = R.color.TRANSPARENT;
}
