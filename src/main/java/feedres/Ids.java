package feedres;

import com.torbedor.read.welriria.R;

/** Id resource ids under the names its callers use. */
public final class Ids {

    private Ids() {
    }

    public static final int retryLayout = R.id.retryLayout;
}
