// Stand-in for the Google Mobile Ads Pangle mediation adapter's com.google.ads.mediation.pangle.PangleMediationAdapter
// (not served here): keeps the personalized-ads consent it is given.
package com.google.ads.mediation.pangle;

public class PangleMediationAdapter {
    private static int paConsent = -1;

    public static void setPAConsent(int consent) { paConsent = consent; }
}
