package resources;

/** Id resource ids under the names its callers use. */
public final class ResourceIds {

    private ResourceIds() {
    }

    public static final int back = com.torbedor.read.welriria.R.id.back;
    public static final int header = com.torbedor.read.welriria.R.id.header;
    public static final int placeholder = com.torbedor.read.welriria.R.id.placeholder;
    public static final int progress = com.torbedor.read.welriria.R.id.progress;
    public static final int title = com.torbedor.read.welriria.R.id.title;
    public static final int titleBar = com.torbedor.read.welriria.R.id.titleBar;
    public static final int webContainer = com.torbedor.read.welriria.R.id.webContainer;
}
