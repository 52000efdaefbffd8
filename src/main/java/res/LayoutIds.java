/*
 * Exposes six layout ids from the app's R class as static camelCase constants, for callers that
 * inflate those layouts.
 */
package res;

import com.torbedor.read.welriria.R;

/** Layout resource ids under the names its callers use. */
public final class LayoutIds {

    /**
     * Private, so the class has no instances.
     */
    private LayoutIds() {
    }

    public static final int activityDgConfig = R.layout.activity_dg_config;
    public static final int baseWebActivity = R.layout.base_web_activity;
    public static final int fragmentAdConfig = R.layout.fragment_ad_config;
    public static final int fragmentDgConfig = R.layout.fragment_dg_config;
    public static final int ratingDialog = R.layout.rating_dialog;
    public static final int webDialog = R.layout.web_dialog;
}
