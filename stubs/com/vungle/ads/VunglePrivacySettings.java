// Stand-in for Vungle's com.vungle.ads.VunglePrivacySettings (not served here): keeps the consent it is given.
package com.vungle.ads;

public class VunglePrivacySettings {
    private static Boolean gdprOptIn;
    private static String gdprMessageVersion;
    private static Boolean ccpaOptIn;

    public static void setGDPRStatus(boolean optIn, String consentMessageVersion) {
        gdprOptIn = optIn;
        gdprMessageVersion = consentMessageVersion;
    }

    public static void setCCPAStatus(boolean optIn) { ccpaOptIn = optIn; }
}
