// Part of the AppLovin MAX stand-in (not served here): the shared work of MaxAppOpenAd, MaxInterstitialAd and
// MaxRewardedAd. loadAd readies a plain placeholder ad and reports it loaded; showAd reports displayed, the reward
// for a rewarded ad, then hidden, in the SDK's order, all on the main thread. It never earns or pays.
package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

abstract class MaxFullscreenAd {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final String adUnitId;
    private MaxAdListener listener;
    private MaxAd ad;

    MaxFullscreenAd(String adUnitId) { this.adUnitId = adUnitId; }

    void listener(MaxAdListener listener) { this.listener = listener; }

    public void setRevenueListener(MaxAdRevenueListener listener) {}

    public boolean isReady() { return ad != null; }

    public void loadAd() {
        MAIN.post(() -> {
            ad = new MaxAd() {
                @Override public double getRevenue() { return 0; }
                @Override public String getNetworkName() { return "placeholder"; }
                @Override public String toString() { return "MaxAd{adUnitId=" + adUnitId + ", placeholder}"; }
            };
            if (listener != null) listener.onAdLoaded(ad);
        });
    }

    void show() {
        MAIN.post(() -> {
            MaxAd shown = ad;
            ad = null;
            if (listener == null) return;
            if (shown == null) {
                listener.onAdDisplayFailed(null, new MaxError() {
                    @Override public int getCode() { return -24; }
                    @Override public String getMessage() { return "Ad not ready"; }
                });
                return;
            }
            listener.onAdDisplayed(shown);
            if (this instanceof MaxRewardedAd) {
                ((MaxRewardedAdListener) listener).onUserRewarded(shown, new MaxReward() {
                    @Override public String getLabel() { return ""; }
                    @Override public int getAmount() { return 0; }
                });
            }
            listener.onAdHidden(shown);
        });
    }
}
