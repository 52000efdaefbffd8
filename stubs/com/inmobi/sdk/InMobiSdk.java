// Stand-in for InMobi's com.inmobi.sdk.InMobiSdk (not served here): only the consent key the app uses.
package com.inmobi.sdk;

public class InMobiSdk {
    public static final String IM_GDPR_CONSENT_AVAILABLE = "gdpr_consent_available";
}
