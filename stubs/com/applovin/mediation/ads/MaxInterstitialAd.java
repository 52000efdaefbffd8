// Stand-in for AppLovin MAX's com.applovin.mediation.ads.MaxInterstitialAd (not served here); see MaxFullscreenAd.
package com.applovin.mediation.ads;

import android.app.Activity;
import com.applovin.mediation.MaxAdListener;

public class MaxInterstitialAd extends MaxFullscreenAd {
    public MaxInterstitialAd(String adUnitId) { super(adUnitId); }

    public void setListener(MaxAdListener listener) { listener(listener); }

    public void showAd(Activity activity) { show(); }
}
