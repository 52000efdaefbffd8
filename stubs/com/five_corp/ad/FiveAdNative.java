// Stand-in for the Five ad SDK's com.five_corp.ad.FiveAdNative (not served here): the app only creates it.
package com.five_corp.ad;

import android.content.Context;

public class FiveAdNative {
    private final String slotId;

    public FiveAdNative(Context context, String slotId) { this.slotId = slotId; }
}
