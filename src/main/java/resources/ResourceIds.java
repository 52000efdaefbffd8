/*
 * Holds view id constants copied from R.id under the names callers use, such as the back, title,
 * title bar and web container ids.
 */
package resources;

import com.torbedor.read.welriria.R;

/** Id resource ids under the names its callers use. */
public final class ResourceIds {

    private ResourceIds() {
    }

    public static final int back = R.id.back;
    public static final int header = R.id.header;
    public static final int placeholder = R.id.placeholder;
    public static final int progress = R.id.progress;
    public static final int title = R.id.title;
    public static final int titleBar = R.id.titleBar;
    public static final int webContainer = R.id.webContainer;
}
