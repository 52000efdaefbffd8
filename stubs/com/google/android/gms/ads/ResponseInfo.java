// Stand-in for Google Mobile Ads' com.google.android.gms.ads.ResponseInfo (not served here): a placeholder ad
// comes from no mediation adapter.
package com.google.android.gms.ads;

import android.os.Bundle;

public final class ResponseInfo {
    private final Bundle extras = new Bundle();
    private final AdapterResponseInfo loaded = new AdapterResponseInfo();

    public String getMediationAdapterClassName() { return null; }
    public Bundle getResponseExtras() { return extras; }
    public AdapterResponseInfo getLoadedAdapterResponseInfo() { return loaded; }
}
