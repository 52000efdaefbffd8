package dimen;

import com.torbedor.read.welriria.R;

/** Dimen resource ids under the names its callers use. */
public final class DimenRes {

    private DimenRes() {
    }

    public static final int navHeight = R.dimen.navHeight;
}
