// Stand-in for Google Mobile Ads' com.google.android.gms.ads.interstitial.InterstitialAdPreloader (not served
// here): once started for a unit, its buffer always holds a placeholder ad.
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.preload.PreloadConfiguration;
import java.util.concurrent.ConcurrentHashMap;

public final class InterstitialAdPreloader {
    private static final ConcurrentHashMap<String, PreloadConfiguration> CONFIGS = new ConcurrentHashMap<>();

    public static boolean start(String preloadId, PreloadConfiguration configuration) {
        return CONFIGS.putIfAbsent(preloadId, configuration) == null;
    }

    public static PreloadConfiguration getConfiguration(String preloadId) { return CONFIGS.get(preloadId); }

    public static InterstitialAd pollAd(String preloadId) {
        return CONFIGS.containsKey(preloadId) ? new InterstitialAd() : null;
    }
}
