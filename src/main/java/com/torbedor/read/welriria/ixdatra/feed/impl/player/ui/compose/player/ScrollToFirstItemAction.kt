/*
 * Scrolls a grid RecyclerView so that the first position of the given range sits at the top.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

class ScrollToFirstItemAction (private val recyclerView: RecyclerView, private val range: IntRange) {
    /**
     * Does nothing if the layout manager is missing or is not a GridLayoutManager.
     */
    fun scrollToFirstItem() {
        (recyclerView.layoutManager as? GridLayoutManager)?.scrollToPositionWithOffset(
            range.first,
            0
        )
    }
}
