// Stand-in for the AppsFlyer SDK's com.appsflyer.AppsFlyerLib (not served here). There is no attribution server:
// a launch is logged locally and reported as organic (no campaign, no deferred deep link); a deep link comes only
// from an intent whose data carries deep_link_value. The AppsFlyer id is made once and kept in preferences.
package com.appsflyer;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.appsflyer.attribution.AppsFlyerRequestListener;
import com.appsflyer.deeplink.DeepLink;
import com.appsflyer.deeplink.DeepLinkListener;
import com.appsflyer.deeplink.DeepLinkResult;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class AppsFlyerLib {
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();
    private final Handler main = new Handler(Looper.getMainLooper());
    private AppsFlyerConversionListener conversionListener;
    private DeepLinkListener deepLinkListener;
    private AppsFlyerRequestListener pendingListener;
    private Context pendingContext;
    private boolean waitForCustomerId;
    private String customerUserId;

    public static AppsFlyerLib getInstance() { return INSTANCE; }

    /**
     * Debug logging is ignored here, unlike AppsFlyerLib, which turns on verbose SDK logs.
     */
    public void setDebugLog(boolean enabled) { }

    /**
     * The interval is ignored, so each start call can log a launch; the SDK uses it to merge
     * nearby sessions.
     */
    public void setMinTimeBetweenSessions(int seconds) { }

    public void subscribeForDeepLink(DeepLinkListener listener) { deepLinkListener = listener; }

    /**
     * The dev key and context are dropped and only the listener is kept, unlike the SDK, which
     * initialises with the dev key.
     */
    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        conversionListener = listener;
        return this;
    }

    public void waitForCustomerUserId(boolean wait) { waitForCustomerId = wait; }

    public void start(Context context, String devKey, AppsFlyerRequestListener listener) {
        pendingContext = context;
        pendingListener = listener;
        if (!waitForCustomerId || customerUserId != null) logLaunch();
    }

    public void setCustomerIdAndLogSession(String id, Context context) {
        customerUserId = id;
        if (pendingContext != null) logLaunch();
    }

    private void logLaunch() {
        final Context context = pendingContext;
        final AppsFlyerRequestListener listener = pendingListener;
        pendingContext = null;
        pendingListener = null;
        SharedPreferences sp = prefs(context);
        final boolean first = !sp.getBoolean("launched", false);
        sp.edit().putBoolean("launched", true).apply();
        main.post(() -> {
            if (listener != null) listener.onSuccess();
            if (conversionListener != null) {
                Map<String, Object> data = new HashMap<>();
                data.put("af_status", "Organic");
                data.put("is_first_launch", first);
                conversionListener.onConversionDataSuccess(data);
            }
            if (deepLinkListener != null) deepLinkListener.onDeepLinking(new DeepLinkResult(null, DeepLinkResult.Status.NOT_FOUND));
        });
    }

    public void performOnDeepLinking(Intent intent, Context context) {
        Uri data = intent.getData();
        String value = data == null || data.isOpaque() ? null : data.getQueryParameter("deep_link_value");
        final DeepLinkResult result = value == null ? new DeepLinkResult(null, DeepLinkResult.Status.NOT_FOUND)
                : new DeepLinkResult(new DeepLink(value, false), DeepLinkResult.Status.FOUND);
        main.post(() -> { if (deepLinkListener != null) deepLinkListener.onDeepLinking(result); });
    }

    public String getAppsFlyerUID(Context context) {
        SharedPreferences sp = prefs(context);
        String uid = sp.getString("uid", null);
        if (uid == null) {
            uid = System.currentTimeMillis() + "-" + Math.abs(new Random().nextLong());
            sp.edit().putString("uid", uid).apply();
        }
        return uid;
    }

    /**
     * The token is only stored locally; the SDK sends it to AppsFlyer for uninstall measurement.
     */
    public void updateServerUninstallToken(Context context, String token) {
        prefs(context).edit().putString("uninstall_token", token).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("appsflyer_stub", Context.MODE_PRIVATE);
    }
}
