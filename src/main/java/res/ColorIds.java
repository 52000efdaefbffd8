package res;

import com.torbedor.read.welriria.R;

/** Color resource ids under the names its callers use. */
public final class ColorIds {

    private ColorIds() {
    }

    public static final int barColor = R.color.barColor;
}
