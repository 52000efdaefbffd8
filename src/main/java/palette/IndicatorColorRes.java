package palette;

/** Color resource ids under the names its callers use. */
public final class IndicatorColorRes {

    private IndicatorColorRes() {
    }

    public static final int indicator = com.torbedor.read.welriria.R.color.indicator;
}
