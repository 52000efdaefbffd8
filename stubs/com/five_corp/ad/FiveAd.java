// Stand-in for the Five ad SDK's com.five_corp.ad.FiveAd (not served here): initializing only records that it ran.
package com.five_corp.ad;

import android.content.Context;

public class FiveAd {
    private static FiveAdConfig config;

    public static synchronized void initialize(Context context, FiveAdConfig configuration) {
        if (config == null) config = configuration;
    }

    public static synchronized boolean isInitialized() { return config != null; }

    public static String getSdkSemanticVersion() { return "0.0.0-standin"; }
}
