package res;

/** String resource ids under the names its callers use. */
public final class StringIds {

    private StringIds() {
    }

    public static final int about_link_bottom = com.torbedor.read.welriria.R.string.about_link_bottom;
    public static final int about_link_top = com.torbedor.read.welriria.R.string.about_link_top;
    public static final int about_title = com.torbedor.read.welriria.R.string.about_title;
    public static final int about_version = com.torbedor.read.welriria.R.string.about_version;
    public static final int googleServerClientId = com.torbedor.read.welriria.R.string.googleServerClientId;
    public static final int report_failed = com.torbedor.read.welriria.R.string.report_failed;
}
