// Stand-in for the Five ad SDK's com.five_corp.ad.FiveAdConfig (not served here).
package com.five_corp.ad;

public class FiveAdConfig {
    public final String appId;

    public FiveAdConfig(String appId) { this.appId = appId; }
}
