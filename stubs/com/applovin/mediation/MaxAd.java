// Stand-in for AppLovin MAX's com.applovin.mediation.MaxAd (not served here): a plain placeholder ad from no
// network; it earns nothing, so its revenue is 0.
package com.applovin.mediation;

public interface MaxAd {
    double getRevenue();
    String getNetworkName();
}
