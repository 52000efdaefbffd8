// Stand-in for RollingTextView's com.yy.mobile.rollingtextview.strategy.CharOrderStrategy (not served here): gives the
// text shown at a point of the roll from one text to the next.
package com.yy.mobile.rollingtextview.strategy;

import java.util.List;

public interface CharOrderStrategy {
    CharSequence frame(CharSequence from, CharSequence to, float progress, List<String> charOrders);
}
