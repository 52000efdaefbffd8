package feedres;

import com.torbedor.read.welriria.R;

/** String resource ids under the names its callers use. */
public final class Strings {

    private Strings() {
    }

    public static final int sortHot = R.string.sortHot;
    public static final int sortNew = R.string.sortNew;
}
