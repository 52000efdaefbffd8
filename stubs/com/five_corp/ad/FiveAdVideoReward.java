// Stand-in for the Five ad SDK's com.five_corp.ad.FiveAdVideoReward (not served here): the app only creates it.
package com.five_corp.ad;

import android.content.Context;

public class FiveAdVideoReward {
    private final String slotId;

    public FiveAdVideoReward(Context context, String slotId) { this.slotId = slotId; }
}
