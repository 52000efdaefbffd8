/*
 * Declares one callback contract with no default bodies, so an implementer must supply all eleven
 * methods; the header and footer groups mirror each other parameter for parameter.
 */
package listener

import com.torbedor.read.welriria.smrefresh.constant.PvRefreshState
import refresh.PvRefreshFooter
import refresh.PvRefreshHeader
import refresh.PvRefreshLayout

/**
 * Everything a PvSmartRefreshLayout reports: header and footer moves, releases, starts and
 * finishes, the refresh and load-more triggers, and each state change.
 */
interface PvRefreshStateListener {
    /**
     * isDragging separates a drag from other movement, and offset arrives together with both
     * heights so a listener can relate it to them.
     */
    fun onHeaderMoving(header: PvRefreshHeader, isDragging: Boolean, percent: Float, offset: Int, headerHeight: Int, maxDragHeight: Int)

    fun onHeaderReleased(header: PvRefreshHeader, height: Int, maxDragHeight: Int)

    fun onHeaderStartAnimator(header: PvRefreshHeader, height: Int, maxDragHeight: Int)

    fun onHeaderFinish(header: PvRefreshHeader, isSuccess: Boolean)

    fun onFooterMoving(footer: PvRefreshFooter, isDragging: Boolean, percent: Float, offset: Int, footerHeight: Int, maxDragHeight: Int)

    fun onFooterReleased(footer: PvRefreshFooter, height: Int, maxDragHeight: Int)

    fun onFooterStartAnimator(footer: PvRefreshFooter, height: Int, maxDragHeight: Int)

    fun onFooterFinish(footer: PvRefreshFooter, isSuccess: Boolean)

    fun onRefresh(pvRefreshLayout: PvRefreshLayout)

    fun onLoadMore(pvRefreshLayout: PvRefreshLayout)

    /**
     * Both states arrive, so a listener can react to one particular transition.
     */
    fun onStateChanged(pvRefreshLayout: PvRefreshLayout, oldState: PvRefreshState, newState: PvRefreshState)
}
