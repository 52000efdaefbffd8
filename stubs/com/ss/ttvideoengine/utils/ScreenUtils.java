// Stand-in for Volcengine TTVideoEngine's com.ss.ttvideoengine.utils.ScreenUtils (not served here).
package com.ss.ttvideoengine.utils;

import android.content.res.Resources;

public final class ScreenUtils {
    public static int getScreenWidth() { return Resources.getSystem().getDisplayMetrics().widthPixels; }

    public static int getScreenHeight() { return Resources.getSystem().getDisplayMetrics().heightPixels; }
}
