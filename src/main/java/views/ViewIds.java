package views;

/** Id resource ids under the names its callers use. */
public final class ViewIds {

    private ViewIds() {
    }

    public static final int contentLayout = com.torbedor.read.welriria.R.id.contentLayout;
    public static final int errorLayout = com.torbedor.read.welriria.R.id.errorLayout;
    public static final int skeletonLayout = com.torbedor.read.welriria.R.id.skeletonLayout;
}
