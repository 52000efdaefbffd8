/*
 * Reads install metadata for the running package from PackageManager: the first-install time and
 * the package that installed the app. The first-install time is cached in a static field after the
 * first successful lookup. getStoreName turns an installer package name, such as
 * getInstallerSource returns, into a display name.
 */
package app;

import android.content.Context;
import android.content.pm.InstallSourceInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.Nullable;

import com.torbedor.read.welriria.PvLOG;

public class InstallSourceUtil {
    public static String cachedAppName;
    public static int cachedVersionCode;
    public static String cachedInstallSource;
    public static boolean sourceResolved;
    public static boolean sourceChecked;
    public static boolean sourceVerified;
    public static String cachedPackageName;
    public static long firstInstallTime;

    public static long getFirstInstallTime(Context context) {
        long cached = firstInstallTime;
        // 0 means not loaded yet. A successful lookup is cached, but NameNotFoundException returns
        // 0 without caching, so the next call tries again.
        if (cached > 0) {
            return cached;
        }
        try {
            firstInstallTime = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
            return firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0L;
        }
    }

    public static String getInstallerSource(@Nullable Context context) {
        if (context == null) {
            return "未知来源";
        }
        try {
            PackageManager packageManager = context.getPackageManager();
            String packageName = context.getPackageName();
            // On API 30 and up, the initiating installer is preferred, then the installing one,
            // then the originating one, which may itself be null. Older releases use
            // getInstallerPackageName, which can also return null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                InstallSourceInfo installSourceInfo = packageManager.getInstallSourceInfo(packageName);
                String initiatingPackageName = installSourceInfo.getInitiatingPackageName();
                if (initiatingPackageName != null) {
                    return initiatingPackageName;
                }
                String installingPackageName = installSourceInfo.getInstallingPackageName();
                if (installingPackageName != null) {
                    return installingPackageName;
                }
                return installSourceInfo.getOriginatingPackageName();
            }
            return packageManager.getInstallerPackageName(packageName);
        } catch (Exception e) {
            // Any failure is logged under the tag PvAPPUtil and mapped to the fixed unknown-source
            // label.
            PvLOG.logError("PvAPPUtil", e.getMessage());
            return "未知来源";
        }
    }

    public static String getStoreName(@Nullable String installerPackageName) {
        // Only a null name gets the direct-APK label. The unknown-source string from
        // getInstallerSource is not in the table, so the default branch returns it unchanged.
        if (installerPackageName == null) {
            return "未知来源（直接安装APK）";
        }
        // Some stores are listed under two package names that share one label; any unlisted name
        // is passed through as it is.
        switch (installerPackageName) {
            case "com.amazon.venezia":
                return "Amazon App Store";
            case "com.huawei.appmarket":
                return "华为应用市场";
            case "com.zte.market":
                return "中兴应用商店";
            case "com.sec.android.app.samsungapps":
                return "Samsung Galaxy Store";
            case "com.heytap.market":
            case "com.oppo.market":
                return "OPPO软件商店";
            case "com.android.vending":
            case "com.google.android.feedback":
                return "Google Play Store";
            case "com.tencent.android.qqdownloader":
                return "应用宝";
            case "com.meizu.mstore":
                return "魅族应用商店";
            case "com.lenovo.leos.appstore":
                return "联想应用商店";
            case "com.apkpure.aegon":
                return "APKPure";
            case "com.baidu.appsearch":
                return "百度手机助手";
            case "com.wandoujia.phoenix2":
                return "豌豆荚";
            case "com.xiaomi.market":
                return "小米应用商店";
            case "com.bbk.appstore":
                return "BBK应用商店";
            case "com.coolapk.market":
                return "酷安";
            case "com.qihoo.appstore":
                return "360手机助手";
            case "com.vivo.appstore":
                return "Vivo应用商店";
            default:
                return installerPackageName;
        }
    }
}
