// Stand-in for Google Mobile Ads' com.google.android.gms.ads.rewarded.RewardedAd (not served here): load gives a
// plain placeholder ad; show reports shown, impression, the earned reward and closed, in that order. It never pays.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.StandIn;

public class RewardedAd {
    private final ResponseInfo responseInfo = new ResponseInfo();
    private FullScreenContentCallback callback;
    private ServerSideVerificationOptions options;

    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback loadCallback) {
        StandIn.post(() -> loadCallback.onAdLoaded(new RewardedAd()));
    }

    public ResponseInfo getResponseInfo() { return responseInfo; }
    public void setFullScreenContentCallback(FullScreenContentCallback callback) { this.callback = callback; }
    public void setOnPaidEventListener(OnPaidEventListener listener) {}
    public void setServerSideVerificationOptions(ServerSideVerificationOptions options) { this.options = options; }

    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        StandIn.show(callback, () -> listener.onUserEarnedReward(new RewardItem("Reward", 1)));
    }
}
