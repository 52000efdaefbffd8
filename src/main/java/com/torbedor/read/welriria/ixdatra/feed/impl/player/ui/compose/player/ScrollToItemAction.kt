/*
 * A Function0 that records the chosen segment index in state, then asks a GridLayoutManager to
 * smooth-scroll so the item just before the range's first position snaps to the top.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player

import android.util.DisplayMetrics
import androidx.compose.runtime.MutableState
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

/**
 * 记录选中的分段，并平滑滚动到该分段起始位置的前一项。
 */
internal class ScrollToItemAction(
    private val index: Int,
    private val view: RecyclerView,
    private val range: IntRange,
    private val state: MutableState<Int?>,
) : Function0<Unit> {
    override fun invoke() {
        // state is written before the layout manager check, so it changes even when no scroll
        // follows.
        state.value = index
        val layoutManager = view.layoutManager
        val gridLayoutManager = layoutManager as? GridLayoutManager ?: return
        // targetPosition is range.first - 1; for range 10..19 the scroller targets item 9.
        gridLayoutManager.startSmoothScroll(object : LinearSmoothScroller(view.context) {
            // 50 / densityDpi gives milliseconds per pixel; at 400 dpi that is 0.125 ms, twice as
            // slow as LinearSmoothScroller's default of 25 / densityDpi.
            override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float = 50f / displayMetrics.densityDpi

            override fun getVerticalSnapPreference(): Int = SNAP_TO_START
        }.also { it.targetPosition = range.first - 1 })
    }
}
