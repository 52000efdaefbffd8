// Stand-in for Google Mobile Ads' com.google.android.gms.ads.initialization.AdapterStatus (not served here).
package com.google.android.gms.ads.initialization;

public interface AdapterStatus {}
