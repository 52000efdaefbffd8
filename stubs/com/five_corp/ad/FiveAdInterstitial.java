// Stand-in for the Five ad SDK's com.five_corp.ad.FiveAdInterstitial (not served here): the app only creates it.
package com.five_corp.ad;

import android.content.Context;

public class FiveAdInterstitial {
    private final String slotId;

    public FiveAdInterstitial(Context context, String slotId) { this.slotId = slotId; }
}
