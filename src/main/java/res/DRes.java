package res;

import com.torbedor.read.welriria.R;

/** Color resource ids under the names its callers use. */
public final class DRes {

    private DRes() {
    }

    public static final int emailErrorText = R.color.emailErrorText;
}
