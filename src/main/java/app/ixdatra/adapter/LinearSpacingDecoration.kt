/*
 * Sets spacing offsets for RecyclerView items laid out by a LinearLayoutManager and returns for
 * any other manager. Horizontal lists get half gaps between items and edge spacing at both ends.
 * Vertical lists get half gaps above and below each item and edge spacing on both sides.
 */
package app.ixdatra.adapter

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class LinearSpacingDecoration(
    private val itemSpacingDp: Int,
    private val edgeSpacingDp: Int,
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        val position = parent.getChildAdapterPosition(view)
        val layoutManager = parent.layoutManager as? LinearLayoutManager ?: return
        val itemCount = layoutManager.itemCount

        if (layoutManager.orientation == LinearLayoutManager.HORIZONTAL) {
            // Inner items get half the spacing on each side, so two neighbours add up to
            // itemSpacingDp. The first and last items take edgeSpacingDp on their outer side.
            outRect.left = if (position == 0) edgeSpacingDp else itemSpacingDp / 2
            outRect.right = if (position == itemCount - 1) edgeSpacingDp else itemSpacingDp / 2
        } else {
            // The top and bottom of a vertical list get no separate edge spacing; only the sides
            // use edgeSpacingDp.
            outRect.top = itemSpacingDp / 2
            outRect.bottom = itemSpacingDp / 2
            outRect.right = edgeSpacingDp
            outRect.left = edgeSpacingDp
        }
    }
}
