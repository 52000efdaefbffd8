// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdapterResponseInfo (not served here).
package com.google.android.gms.ads;

public final class AdapterResponseInfo {
    public String getAdSourceName() { return "placeholder"; }
}
