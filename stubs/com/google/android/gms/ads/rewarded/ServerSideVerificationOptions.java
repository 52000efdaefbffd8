// Stand-in for Google Mobile Ads' com.google.android.gms.ads.rewarded.ServerSideVerificationOptions (not served here).
package com.google.android.gms.ads.rewarded;

public final class ServerSideVerificationOptions {
    private final String customData;

    private ServerSideVerificationOptions(String customData) { this.customData = customData; }

    public static final class Builder {
        private String customData = "";

        public Builder setCustomData(String customData) { this.customData = customData; return this; }
        public ServerSideVerificationOptions build() { return new ServerSideVerificationOptions(customData); }
    }
}
