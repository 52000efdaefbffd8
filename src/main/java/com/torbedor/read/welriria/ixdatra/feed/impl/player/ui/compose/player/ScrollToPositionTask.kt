/*
 * Scrolls a grid-based RecyclerView so the given position sits at the top, then makes the view
 * fully opaque.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * 滚动到指定位置任务
 */
internal class ScrollToPositionTask(
    private val view: RecyclerView,
    private val position: Int
) : Runnable {
    override fun run() {
        view.layoutManager?.let { lm ->
            if (lm is GridLayoutManager) {
                lm.scrollToPositionWithOffset(position, 0)
            }
        }
        // Runs even when the layout manager is null or not a grid.
        view.alpha = 1f
    }
}
