package feedres;

/** String resource ids under the names its callers use. */
public final class Strings {

    private Strings() {
    }

    public static final int sortHot = com.torbedor.read.welriria.R.string.sortHot;
    public static final int sortNew = com.torbedor.read.welriria.R.string.sortNew;
}
