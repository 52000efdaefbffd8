package com.torbedor.read.welriria.ixdatra.feed.impl.player.delegate

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.torbedor.read.welriria.PvLOG

/**
 * StaggeredGridLayoutManager that skips a layout pass hitting RecyclerView's "Inconsistency
 * detected" IndexOutOfBoundsException when the data changes mid-layout; the next pass lays out anew.
 */
class PvSafeStaggeredGridLayoutManager(spanCount: Int, orientation: Int) :
    StaggeredGridLayoutManager(spanCount, orientation) {

    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State?) {
        try {
            super.onLayoutChildren(recycler, state)
        } catch (e: IndexOutOfBoundsException) {
            PvLOG.logErrorWithThrowable("PvSafeStaggeredGridLayoutManager", "onLayoutChildren", e)
        }
    }
}
