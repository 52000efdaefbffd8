// Stand-in for AppLovin MAX's com.applovin.mediation.MaxRewardedAdListener (not served here).
package com.applovin.mediation;

public interface MaxRewardedAdListener extends MaxAdListener {
    void onUserRewarded(MaxAd ad, MaxReward reward);
}
