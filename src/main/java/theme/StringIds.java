package theme;

import com.torbedor.read.welriria.R;

/** String resource ids under the names its callers use. */
public final class StringIds {

    private StringIds() {
    }

    public static final int payTipTitle = R.string.payTipTitle;
}
