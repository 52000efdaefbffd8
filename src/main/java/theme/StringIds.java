package theme;

/** String resource ids under the names its callers use. */
public final class StringIds {

    private StringIds() {
    }

    public static final int payTipTitle = com.torbedor.read.welriria.R.string.payTipTitle;
}
