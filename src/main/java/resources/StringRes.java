package resources;

/** String resource ids under the names its callers use. */
public final class StringRes {

    private StringRes() {
    }

    public static final int vipCashierTip = com.torbedor.read.welriria.R.string.vipCashierTip;
}
