package resources;

import com.torbedor.read.welriria.R;

/** String resource ids under the names its callers use. */
public final class StringRes {

    private StringRes() {
    }

    public static final int vipCashierTip = R.string.vipCashierTip;
}
