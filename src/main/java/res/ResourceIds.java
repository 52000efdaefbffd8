/*
 * Exposes twelve view ids from the app's R class as static camelCase constants, for callers that
 * look views up with findViewById.
 */
package res;

import com.torbedor.read.welriria.R;

/** Id resource ids under the names its callers use. */
public final class ResourceIds {

    private ResourceIds() {
    }

    /**
     * back and backButton are different ids, so findViewById with one does not find a view
     * declared with the other.
     */
    public static final int back = R.id.back;
    public static final int backButton = R.id.backButton;
    public static final int header = R.id.header;
    public static final int progress = R.id.progress;
    public static final int progressBar = R.id.progressBar;
    public static final int rootLayout = R.id.rootLayout;
    public static final int title = R.id.title;
    public static final int titleBar = R.id.titleBar;
    public static final int titleBarIcon = R.id.titleBarIcon;
    public static final int titleText = R.id.titleText;
    public static final int webContainer = R.id.webContainer;
    public static final int webRoot = R.id.webRoot;
}
