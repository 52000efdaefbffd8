// Stand-in for the Google Mobile Ads InMobi mediation adapter's com.google.ads.mediation.inmobi.InMobiConsent
// (not served here): keeps the consent object it is given.
package com.google.ads.mediation.inmobi;

import org.json.JSONObject;

public class InMobiConsent {
    private static JSONObject consent;

    public static void updateGDPRConsent(JSONObject consentObj) { consent = consentObj; }
}
