// Stand-in for the AppsFlyer SDK's com.appsflyer.deeplink.DeepLinkResult (not served here).
package com.appsflyer.deeplink;

public class DeepLinkResult {
    public enum Status { FOUND, NOT_FOUND, ERROR }

    private final DeepLink deepLink;
    private final Status status;

    public DeepLinkResult(DeepLink deepLink, Status status) { this.deepLink = deepLink; this.status = status; }

    public DeepLink getDeepLink() { return deepLink; }

    public Status getStatus() { return status; }

    @Override public String toString() { return "DeepLinkResult{status=" + status + ", deepLink=" + deepLink + "}"; }
}
