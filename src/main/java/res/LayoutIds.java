package res;

/** Layout resource ids under the names its callers use. */
public final class LayoutIds {

    private LayoutIds() {
    }

    public static final int activityDgConfig = com.torbedor.read.welriria.R.layout.activity_dg_config;
    public static final int baseWebActivity = com.torbedor.read.welriria.R.layout.base_web_activity;
    public static final int fragmentAdConfig = com.torbedor.read.welriria.R.layout.fragment_ad_config;
    public static final int fragmentDgConfig = com.torbedor.read.welriria.R.layout.fragment_dg_config;
    public static final int ratingDialog = com.torbedor.read.welriria.R.layout.rating_dialog;
    public static final int webDialog = com.torbedor.read.welriria.R.layout.web_dialog;
}
