package ids;

/** Id resource ids under the names its callers use. */
public final class ResourceIds {

    private ResourceIds() {
    }

    public static final int containerId = com.torbedor.read.welriria.R.id.containerId;
}
