package colors;

/** Color resource ids under the names its callers use. */
public final class ColorIds {

    private ColorIds() {
    }

    public static final int highlightColor = com.torbedor.read.welriria.R.color.highlightColor;
    public static final int normalColor = com.torbedor.read.welriria.R.color.normalColor;
}
