package dimen;

/** Dimen resource ids under the names its callers use. */
public final class DimenRes {

    private DimenRes() {
    }

    public static final int navHeight = com.torbedor.read.welriria.R.dimen.navHeight;
}
