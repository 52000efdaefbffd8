// Stand-in for Google Mobile Ads' com.google.android.gms.ads.OnPaidEventListener (not served here). Never called:
// the stand-in never earns or pays.
package com.google.android.gms.ads;

public interface OnPaidEventListener {
    void onPaidEvent(AdValue value);
}
