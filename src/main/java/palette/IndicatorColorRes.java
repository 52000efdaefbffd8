package palette;

import com.torbedor.read.welriria.R;

/** Color resource ids under the names its callers use. */
public final class IndicatorColorRes {

    private IndicatorColorRes() {
    }

    public static final int indicator = R.color.indicator;
}
