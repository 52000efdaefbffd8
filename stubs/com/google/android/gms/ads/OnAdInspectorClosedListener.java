// Stand-in for Google Mobile Ads' com.google.android.gms.ads.OnAdInspectorClosedListener (not served here).
package com.google.android.gms.ads;

public interface OnAdInspectorClosedListener {
    void onAdInspectorClosed(AdError error);
}
