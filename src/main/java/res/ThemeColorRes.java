package res;

import com.torbedor.read.welriria.R;

/** Color resource ids under the names its callers use. */
public final class ThemeColorRes {

    private ThemeColorRes() {
    }

    public static final int barColor = R.color.barColor;
}
