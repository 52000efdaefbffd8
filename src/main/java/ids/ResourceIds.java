package ids;

import com.torbedor.read.welriria.R;

/** Id resource ids under the names its callers use. */
public final class ResourceIds {

    private ResourceIds() {
    }

    public static final int containerId = R.id.containerId;
}
