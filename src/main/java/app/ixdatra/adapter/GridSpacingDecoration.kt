/*
 * Computes spacing offsets for items in a RecyclerView that uses a GridLayoutManager, with one
 * rule set for horizontal grids and another for vertical ones. RecyclerView calls getItemOffsets
 * for each child during layout. The method reads span count and orientation from the layout
 * manager, then fills outRect. It returns without offsets for any other layout manager.
 */
package app.ixdatra.adapter

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

class GridSpacingDecoration(
    private val vItemSpacingDp: Int,
    private val hItemSpacingDp: Int,
    private val edgeSpacingDp: Int = 0
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        val position = parent.getChildAdapterPosition(view)
        val layoutManager = parent.layoutManager as? GridLayoutManager ?: return
        val spanCount = layoutManager.spanCount
        val orientation = layoutManager.orientation

        if (orientation == GridLayoutManager.HORIZONTAL) {
            val totalItemCount = parent.adapter?.itemCount ?: 0
            // The first spanCount positions get edge spacing on the left; for example, with
            // spanCount 3, positions 0 to 2 do.
            outRect.left = if (position / spanCount == 0) edgeSpacingDp else hItemSpacingDp / 2
            // Items in the last spanCount positions get edge spacing on the right: with 10 items
            // and spanCount 3, that is any position above 6.
            outRect.right =
                if (position > totalItemCount - spanCount - 1) edgeSpacingDp else hItemSpacingDp / 2
            outRect.top = vItemSpacingDp / 2
            outRect.bottom = vItemSpacingDp / 2
        } else if (layoutManager.orientation == GridLayoutManager.VERTICAL) {
            val column =
                (view.layoutParams as? GridLayoutManager.LayoutParams)?.spanIndex ?: 0
            var index = column % spanCount
            // Left and right are split so that neighbouring columns add up to hItemSpacingDp: with
            // spanCount 3 and spacing 30, columns get left/right of 0/20, 10/10 and 20/0.
            outRect.left = index * hItemSpacingDp / spanCount
            index++
            outRect.right = hItemSpacingDp - index * hItemSpacingDp / spanCount

            // Only rows after the first span group get top spacing, and no bottom is set.
            if (layoutManager.spanSizeLookup.getSpanGroupIndex(position, spanCount) > 0) outRect.top = vItemSpacingDp
        }
    }
}
