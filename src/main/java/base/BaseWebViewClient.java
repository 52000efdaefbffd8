package base;

import com.torbedor.read.welriria.R;

/** Id resource ids under the names its callers use. */
public final class BaseWebViewClient {

    private BaseWebViewClient() {
    }

    public static final int containerId = R.id.containerId;
}
