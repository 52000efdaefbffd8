// Stand-in for AppLovin's com.applovin.sdk.AppLovinSdkInitializationConfiguration (not served here).
package com.applovin.sdk;

import java.util.ArrayList;
import java.util.List;

public class AppLovinSdkInitializationConfiguration {
    private final String sdkKey;
    private final String mediationProvider;
    private final List<String> testDeviceAdvertisingIds;

    private AppLovinSdkInitializationConfiguration(Builder b) {
        sdkKey = b.sdkKey;
        mediationProvider = b.mediationProvider;
        testDeviceAdvertisingIds = b.testDeviceAdvertisingIds;
    }

    public static Builder builder(String sdkKey) { return new Builder(sdkKey); }

    public static class Builder {
        private final String sdkKey;
        private String mediationProvider;
        private List<String> testDeviceAdvertisingIds = new ArrayList<>();

        Builder(String sdkKey) { this.sdkKey = sdkKey; }

        public Builder setMediationProvider(String provider) { mediationProvider = provider; return this; }
        public Builder setTestDeviceAdvertisingIds(List<String> ids) { testDeviceAdvertisingIds = ids; return this; }
        public AppLovinSdkInitializationConfiguration build() { return new AppLovinSdkInitializationConfiguration(this); }
    }
}
