// Stand-in for AppLovin MAX's com.applovin.mediation.ads.MaxAppOpenAd (not served here); see MaxFullscreenAd.
package com.applovin.mediation.ads;

import com.applovin.mediation.MaxAdListener;

public class MaxAppOpenAd extends MaxFullscreenAd {
    public MaxAppOpenAd(String adUnitId) { super(adUnitId); }

    public void setListener(MaxAdListener listener) { listener(listener); }

    public void showAd() { show(); }
}
