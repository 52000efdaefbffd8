/*
 * Sets per-item offsets in a StaggeredGridLayoutManager based on each item's column. Outer columns
 * get edgeSpacing on their outer side, and inner sides get half of horizontalSpacing. Full-span
 * items and other layout managers get no offsets.
 */
package app.ixdatra.adapter

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

/**
 * 按条目所在列添加间距的装饰器（瀑布流布局）
 */
class StaggeredItemSpacingDecoration(
    private val verticalSpacing: Int,
    private val horizontalSpacing: Int,
    private val edgeSpacing: Int
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        parent.getChildAdapterPosition(view)
        val layoutManager = parent.layoutManager as? StaggeredGridLayoutManager ?: return
        val spanCount = layoutManager.spanCount

        // 全宽条目不加间距
        val layoutParams = view.layoutParams
            as? StaggeredGridLayoutManager.LayoutParams
        if (layoutParams != null && layoutParams.isFullSpan) return

        // Missing layout params count as column 0.
        val spanIndex = (layoutParams?.spanIndex ?: 0) % spanCount

        // With spanCount 3, horizontalSpacing 12 and edgeSpacing 16, columns get left/right
        // offsets of 16/6, 6/6 and 6/16; a single column takes only this first branch, so its
        // right side gets half spacing rather than edge spacing.
        if (spanIndex == 0) {
            outRect.left = edgeSpacing
            outRect.right = horizontalSpacing / 2
        } else if (spanIndex == spanCount - 1) {
            outRect.left = horizontalSpacing / 2
            outRect.right = edgeSpacing
        } else {
            outRect.left = horizontalSpacing / 2
            outRect.right = horizontalSpacing / 2
        }

        // Halving uses integer division, so an odd value such as 7 gives 3 on each side.
        outRect.top = verticalSpacing / 2
        outRect.bottom = verticalSpacing / 2
    }
}
