/*
 * Sets per-item offsets for a RecyclerView laid out by a GridLayoutManager. Horizontal grids give
 * the first and last columns edge spacing and other sides half gaps. Vertical grids split the
 * horizontal gap across columns so that neighbouring offsets add up to the full spacing, and give
 * top spacing to every row after the first.
 */
package app.charge

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

class GridSpacingDecoration(
    private val vItemSpacingDp: Int,
    private val hItemSpacingDp: Int,
    private val edgeSpacingDp: Int = 0 // 边缘间距，默认为0
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        // Other layout managers get no offsets.
        val gridLayoutManager = parent.layoutManager as? GridLayoutManager ?: return
        val spanCount = gridLayoutManager.spanCount
        var isLastSpan: Boolean
        if (gridLayoutManager.orientation == GridLayoutManager.HORIZONTAL) {
            // The first spanCount positions form the first column, so only they get the left edge
            // spacing.
            isLastSpan = (position / spanCount == 0)
            if (isLastSpan) {
                outRect.left = edgeSpacingDp
            } else {
                outRect.left = hItemSpacingDp / 2
            }
            // With 10 items and spanCount 3, positions 7 to 9 satisfy position > 6 and get the
            // right edge spacing.
            isLastSpan = (position > (parent.adapter?.itemCount ?: 0) - spanCount - 1)
            if (isLastSpan) {
                outRect.right = edgeSpacingDp
            } else {
                outRect.right = hItemSpacingDp / 2
            }
            outRect.top = vItemSpacingDp / 2
            outRect.bottom = vItemSpacingDp / 2
        } else if (gridLayoutManager.orientation == GridLayoutManager.VERTICAL) {
            val layoutParams = view.layoutParams as? GridLayoutManager.LayoutParams
            val spanIndex = layoutParams?.spanIndex ?: 0
            val columnIndex = spanIndex % spanCount

            // 按列分配水平间距，占满整行的条目左右相同
            outRect.left = hItemSpacingDp * columnIndex / spanCount
            if (gridLayoutManager.spanSizeLookup.getSpanSize(position) == spanCount) {
                // A full-width item starts at span 0, so both sides become 0.
                outRect.right = outRect.left
            } else {
                outRect.right = hItemSpacingDp - (columnIndex + 1) * hItemSpacingDp / spanCount
            }

            // 处理垂直间距
            if (gridLayoutManager.spanSizeLookup.getSpanGroupIndex(position, spanCount) > 0) { // 非第一行添加顶部间距
                outRect.top = vItemSpacingDp
            }
        }
    }
}
