package res;

/** Color resource ids under the names its callers use. */
public final class ColorIds {

    private ColorIds() {
    }

    public static final int barColor = com.torbedor.read.welriria.R.color.barColor;
}
