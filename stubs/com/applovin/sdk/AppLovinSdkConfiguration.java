// Stand-in for AppLovin's com.applovin.sdk.AppLovinSdkConfiguration (not served here).
package com.applovin.sdk;

public class AppLovinSdkConfiguration {
    private final String countryCode;

    AppLovinSdkConfiguration(String countryCode) { this.countryCode = countryCode; }

    public String getCountryCode() { return countryCode; }

    @Override public String toString() { return "AppLovinSdkConfiguration{countryCode=" + countryCode + "}"; }
}
