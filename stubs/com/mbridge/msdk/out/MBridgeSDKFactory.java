// Stand-in for Mintegral's com.mbridge.msdk.out.MBridgeSDKFactory (not served here): one SDK object that keeps the
// consent and do-not-track settings it is given.
package com.mbridge.msdk.out;

import android.content.Context;

public class MBridgeSDKFactory {
    public static class MBridgeSDK {
        private int consentStatus = -1;
        private boolean doNotTrack;

        public void setConsentStatus(Context context, int status) { consentStatus = status; }
        public void setDoNotTrackStatus(boolean status) { doNotTrack = status; }
    }

    private static final MBridgeSDK SDK = new MBridgeSDK();

    public static MBridgeSDK getMBridgeSDK() { return SDK; }
}
