/*
 * Turns dp values into pixels using the application's display density. It looks up the system
 * status bar height and rescales it when the app and system densities differ. It flags calls that
 * repeat within a time window through one shared timestamp, and it forwards the network check to
 * the network monitor.
 */
package app;

import android.content.Context;
import android.content.res.Resources;

import com.torbedor.read.welriria.net.api.PvNetworkMonitorUtil;

public class DimensionUtil {
    /**
     * Starts at -1, so the first call sees a gap far larger than any interval and is not reported
     * as repeated.
     */
    private static long lastCallTime = -1;
    private static int statusBarHeightCache = 0;

    /**
     * dp 转 px
     */
    public static final int dpToPx(int px) {
        return dpToPxWithContext(AppLaunchInfo.getApplication(), px);
    }

    public static final int dpToPxWithContext(Context ctx, int px) {
        // A missing Resources or DisplayMetrics gives density 0, so the result is 0. Adding 0.5
        // before the cast rounds to the nearest pixel: 9 dp at density 1.5 is 13.5 + 0.5, giving
        // 14.
        float standardDensity = ctx.getResources() != null && ctx.getResources().getDisplayMetrics() != null ? ctx.getResources().getDisplayMetrics().density : 0.0F;
        return (int) (px * standardDensity + 0.5f);
    }


    public static int getStatusBarHeight() {
        if (statusBarHeightCache <= 0) {
            try {
                Resources system = Resources.getSystem();
                int resourceId = system.getIdentifier("status_bar_height", "dimen", "android");
                if (resourceId > 0) {
                    int value = AppLaunchInfo.getApplication().getResources().getDimensionPixelSize(resourceId);
                    int ret = Resources.getSystem().getDimensionPixelSize(resourceId);
                    // A smaller system value means the app density is the larger one, so the app
                    // value is scaled by system density over app density. For example, 66 px at
                    // app density 2.75 and system density 2.0 gives 48.0, which rounds to 48.
                    if (ret < value) {
                        // 应用与系统密度不一致时，按系统密度换算高度
                        float appStatusDensity = AppLaunchInfo.getApplication().getResources().getDisplayMetrics().density;
                        float sysStatusBarDensity = Resources.getSystem().getDisplayMetrics().density;
                        float valueDp = value * sysStatusBarDensity / appStatusDensity;
                        if (valueDp >= 0.0F) {
                            ret = (int) (valueDp + 0.5F);
                        } else {
                            ret = (int) (valueDp - 0.5F);
                        }
                    }

                    return ret;
                }
            } catch (Resources.NotFoundException e) {
            }
            // Reached only when the identifier is missing or the lookup throws NotFoundException;
            // the success path returns before this and leaves the field as it was.
            statusBarHeightCache = 0;
        }

        return statusBarHeightCache;
    }
    public static boolean isFrequentClick() {
        return isRepeatedWithin(500L);
    }

    public static boolean isRepeatedWithin(long interval) {
        // Both checks must hold, so a clock that moved backwards counts as not repeated. With
        // interval 500, calls at 1000 ms and 1300 ms differ by 300, so the second call is
        // repeated.
        boolean frequentClick = System.currentTimeMillis() - lastCallTime > 0L && System.currentTimeMillis() - lastCallTime < interval;
        // Updated on every call, repeated or not, so each call is measured against the one just
        // before it.
        lastCallTime = System.currentTimeMillis();
        return frequentClick;
    }
    public static boolean isNetworkConnected() {
        return PvNetworkMonitorUtil.isNetworkAvailableNow();
    }
}
