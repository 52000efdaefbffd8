// Stand-in for AppLovin MAX's com.applovin.mediation.MaxAdRevenueListener (not served here). Never called: the
// stand-in never earns or pays.
package com.applovin.mediation;

public interface MaxAdRevenueListener {
    void onAdRevenuePaid(MaxAd ad);
}
