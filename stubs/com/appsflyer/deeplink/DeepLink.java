// Stand-in for the AppsFlyer SDK's com.appsflyer.deeplink.DeepLink (not served here).
package com.appsflyer.deeplink;

public class DeepLink {
    private final String deepLinkValue;
    private final Boolean deferred;

    public DeepLink(String deepLinkValue, Boolean deferred) { this.deepLinkValue = deepLinkValue; this.deferred = deferred; }

    public String getDeepLinkValue() { return deepLinkValue; }

    public Boolean isDeferred() { return deferred; }

    @Override public String toString() { return "{deep_link_value=" + deepLinkValue + ", is_deferred=" + deferred + "}"; }
}
