/*
 * Extension that jumps a RecyclerView to position 0 unless it is already at the top, and returns
 * whether it jumped; it returns false for a missing or unsupported layout manager and on any
 * exception.
 */
package id

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.torbedor.read.welriria.PvLOG

fun RecyclerView.scrollToTop(): Boolean {
    return try {
        val layoutManager = this.layoutManager
        
        if (layoutManager == null) {
            PvLOG.logWarn("scroll_top","scrollToTop: layoutManager为空")
            return false
        }
        
        // 检查当前滚动位置
        val isAtTop = when (layoutManager) {
            is StaggeredGridLayoutManager -> {
                val positions = IntArray(layoutManager.spanCount)
                layoutManager.findFirstVisibleItemPositions(positions)
                // At the top means first visible position 0 and vertical scroll offset 0; for
                // staggered grids only the first span's entry is checked, and horizontal offset is
                // never considered.
                positions.firstOrNull() == 0 && this.computeVerticalScrollOffset() == 0
            }
            is GridLayoutManager -> {
                // GridLayoutManager is matched before its superclass LinearLayoutManager, and both
                // branches apply the same test.
                layoutManager.findFirstVisibleItemPosition() == 0 && this.computeVerticalScrollOffset() == 0
            }
            is LinearLayoutManager -> {
                layoutManager.findFirstVisibleItemPosition() == 0 && this.computeVerticalScrollOffset() == 0
            }
            else -> {
                PvLOG.logWarn("scroll_top","scrollToTop: 不支持的LayoutManager类型: ${layoutManager.javaClass.simpleName}")
                return false
            }
        }
        
        if (isAtTop) {
            PvLOG.logDebug("scroll_top","scrollToTop: 列表已在顶部")
            return false
        } else {
            PvLOG.logDebug("scroll_top","scrollToTop: 列表不在顶部，开始滚动")
            // This jumps without animation; true means a jump was requested.
            this.scrollToPosition(0)
            true
        }
    } catch (e: Exception) {
        PvLOG.logError("scroll_top","scrollToTop: 滚动出错 ${e.message}")
        false
    }
}
