package animres;

import com.torbedor.read.welriria.R;

/** Raw resource ids under the names its callers use. */
public final class PvPlaceholder {

    private PvPlaceholder() {
    }

    public static final int MASK = R.raw.mask;
}
