// Stand-in for Google Mobile Ads' com.google.android.gms.ads.MobileAds (not served here): initializing
// completes at once with no mediation adapters; the ad inspector is not available and closes with an error.
package com.google.android.gms.ads;

import android.content.Context;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import java.util.Collections;
import java.util.Map;

public class MobileAds {
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        InitializationStatus status = new InitializationStatus() {
            @Override public Map<String, AdapterStatus> getAdapterStatusMap() { return Collections.emptyMap(); }
        };
        if (listener != null) StandIn.post(() -> listener.onInitializationComplete(status));
    }

    public static void openAdInspector(Context context, OnAdInspectorClosedListener listener) {
        StandIn.post(() -> listener.onAdInspectorClosed(new AdError(0, "Ad inspector is not available", "com.google.android.gms.ads")));
    }
}
