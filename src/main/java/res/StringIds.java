/*
 * Exposes six string ids from the app's R class under R's own names, for callers that read text
 * with getString.
 */
package res;

import com.torbedor.read.welriria.R;

/** String resource ids under the names its callers use. */
public final class StringIds {

    private StringIds() {
    }

    public static final int about_link_bottom = R.string.about_link_bottom;
    public static final int about_link_top = R.string.about_link_top;
    public static final int about_title = R.string.about_title;
    public static final int about_version = R.string.about_version;
    /**
     * Holds a string resource id, not the client id text; the text comes from resolving it.
     */
    public static final int googleServerClientId = R.string.googleServerClientId;
    public static final int report_failed = R.string.report_failed;
}
