package views;

import com.torbedor.read.welriria.R;

/** Id resource ids under the names its callers use. */
public final class ViewIds {

    private ViewIds() {
    }

    public static final int contentLayout = R.id.contentLayout;
    public static final int errorLayout = R.id.errorLayout;
    public static final int skeletonLayout = R.id.skeletonLayout;
}
