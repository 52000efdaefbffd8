// Stand-in for the Five ad SDK's com.five_corp.ad.FiveAdCustomLayout (not served here): an empty view of the given
// width; the app only creates it.
package com.five_corp.ad;

import android.content.Context;
import android.widget.FrameLayout;

public class FiveAdCustomLayout extends FrameLayout {
    private final String slotId;

    public FiveAdCustomLayout(Context context, String slotId, int width) {
        super(context);
        this.slotId = slotId;
        setMinimumWidth(width);
    }
}
