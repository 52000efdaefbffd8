// Stand-in for AppLovin MAX's com.applovin.mediation.ads.MaxRewardedAd (not served here): one instance per ad
// unit; see MaxFullscreenAd.
package com.applovin.mediation.ads;

import android.app.Activity;
import com.applovin.mediation.MaxRewardedAdListener;
import java.util.HashMap;
import java.util.Map;

public class MaxRewardedAd extends MaxFullscreenAd {
    private static final Map<String, MaxRewardedAd> INSTANCES = new HashMap<>();

    private MaxRewardedAd(String adUnitId) { super(adUnitId); }

    public static synchronized MaxRewardedAd getInstance(String adUnitId) {
        return INSTANCES.computeIfAbsent(adUnitId, MaxRewardedAd::new);
    }

    public void setListener(MaxRewardedAdListener listener) { listener(listener); }

    public void showAd(Activity activity) { show(); }
}
