package com.torbedor.read.welriria.mine.ui.fragment.mine

import android.view.View

/** 监听悬浮条状态，决定是否展示或关闭悬浮条。 */
internal fun onFloatBarStateChanged(fragment: PvMineFragment, enabled: Boolean) {
    // A false value does nothing; the bar is neither shown nor closed.
    if (enabled) {
        if (PvMineFragment.isFloatBarNeeded(fragment)) {
            // Animates only a GONE bar, so a visible bar is not restarted; null view skips.
            if (PvMineFragment.getFloatBarView(fragment)?.visibility == View.GONE) {
                PvMineFragment.scheduleFloatBarAnimator(fragment)
            }
        } else {
            PvMineFragment.closeFloatBar(fragment)
        }
    }
}
