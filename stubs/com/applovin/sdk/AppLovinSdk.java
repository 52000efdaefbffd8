// Stand-in for AppLovin's com.applovin.sdk.AppLovinSdk (not served here): initializing completes on the main thread
// with a configuration whose country is the device's region; the mediation debugger is not available.
package com.applovin.sdk;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class AppLovinSdk {
    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration config);
    }

    private static AppLovinSdk instance;
    private AppLovinSdkConfiguration configuration;

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) instance = new AppLovinSdk();
        return instance;
    }

    public void initialize(AppLovinSdkInitializationConfiguration config, SdkInitializationListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            // The device's region (the system locale; the app may set its own language without one).
            if (configuration == null) configuration = new AppLovinSdkConfiguration(Resources.getSystem().getConfiguration().getLocales().get(0).getCountry());
            if (listener != null) listener.onSdkInitialized(configuration);
        });
    }

    public void showMediationDebugger() {
        Log.w("AppLovinSdk", "mediation debugger is not available");
    }
}
