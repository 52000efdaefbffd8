/*
 * Reports each outer list item once when the visible share of its size along the layout axis
 * reaches the threshold, and reports each item of a nested inner list once per outer and inner
 * position pair. startTracking hooks the outer scroll source and a global layout listener, and it
 * runs a first check. Each outer check tags and caches the inner lists it finds, attaches the
 * shared inner scroll listener and a one-shot layout listener to them, and then checks their
 * items. The sets of reported positions persist until stopTracking clears them along with every
 * listener. setSuspended only skips checks and keeps all state.
 */
package id

import res.ViewIds

import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.OrientationHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import app.refresh.view.ObservableNestedScrollView

import com.torbedor.read.welriria.PvLOG

/**
 * 列表曝光追踪器
 *
 * @param recyclerView 被监听的外层列表
 * @param percent 可见比例阈值，达到该值视为有效曝光
 * @param report 曝光回调，参数依次为外层、内部索引
 */
class ExposureTracker(
    private val recyclerView: RecyclerView,
    private val percent: Float = 0.10f,
    private val report: ExposureListener,
) {
    private val logTag = "PvExposureTracker"

    /** 已上报的外层 item 位置 */
    private val exposedPositions = mutableSetOf<Int>()
    /** 已上报的内部 item 标识："$outIndex-$innerIndex" */
    private val exposedChildKeys = mutableSetOf<String>()

    /** 关联的内部 RecyclerView（已添加滚动监听，按外层索引缓存） */
    private val innerRecyclerViews = mutableMapOf<Int, RecyclerView>()
    /** 内部 RecyclerView 布局监听（按外层索引缓存） */
    private val innerLayoutListeners = mutableMapOf<Int, android.view.ViewTreeObserver.OnGlobalLayoutListener>()

    /** 是否暂停曝光检测（外层与内部） */
    private var suspended = false

    /** 曝光回调外层索引与内部索引（-1表示外层）。 */
    fun interface ExposureListener {
        /**
         * innerIndex is NO_POSITION (-1) for an outer exposure, and outIndex is the outer
         * position; for an inner exposure, outIndex comes from the inner list's tag, and a tag
         * that is not an Int gives -1.
         */
        fun onItemExposed(outIndex: Int, innerIndex: Int)
    }

    /** 判断外层 item 是否满足曝光比例，并触发曝光回调 */
    fun checkExposure(recyclerView: RecyclerView, isAttach: Boolean = false) {
        // This return comes before the listener removal below, so while suspended the layout
        // listener stays registered and fires again on each layout.
        if (suspended) return
        val layoutManager = recyclerView.layoutManager ?: return

        if (isAttach) {
            // isAttach is true only when called from globalLayoutListener, so the layout-driven
            // check runs once and later checks come from scroll events.
            recyclerView.viewTreeObserver.removeOnGlobalLayoutListener(globalLayoutListener)
        }

        // With no items, a LinearLayoutManager gives NO_POSITION for both ends, so the loop runs
        // once at -1 and finds no view. An unsupported manager gives 0..0, so only position 0 is
        // inspected.
        val (firstVisibleItem, lastVisibleItem) = findVisibleItemRange(layoutManager)
        PvLOG.logDebug(logTag, "checkExposure: firstVisibleItem: $firstVisibleItem -- lastVisibleItem: $lastVisibleItem")
        PvLOG.logDebug(logTag, "recyclerView child count: ${recyclerView.childCount}")
        PvLOG.logDebug(logTag, "layoutManager child count: ${layoutManager.childCount}")

        // The range includes partly visible items, and isItemVisibleEnough filters them by the
        // threshold.
        for (i in firstVisibleItem..lastVisibleItem) {
            layoutManager.findViewByPosition(i)?.let { itemView ->

                // 上报外层曝光
                if (!exposedPositions.contains(i) &&
                    isItemVisibleEnough(itemView, getLayoutOrientation(layoutManager))
                ) {
                    // The key is the adapter position alone, so after the data changes, a
                    // different item at an already reported position is not reported until
                    // stopTracking clears the set.
                    exposedPositions.add(i)
                    report.onItemExposed(i, NO_POSITION)
                }

                // 2. 注册内部 RecyclerView 的滚动监听
                val innerRecyclerView = itemView.findViewById<RecyclerView>(ViewIds.innerRecyclerView)
                // Inner lists are handled for every outer view found in range, even when the outer
                // item is below the threshold or already reported.
                innerRecyclerView?.let { inner ->

                    inner.tag = i
                    // The tag set just above is the outer position that checkInnerExposure uses
                    // for keys and reports. A recycled inner view can end up cached under several
                    // positions, and stopTracking detaches the scroll listener from each entry.
                    innerRecyclerViews[i] = inner               // 缓存内部列表引用

                    // 添加 Scroll 事件
                    inner.removeOnScrollListener(innerScrollListener)
                    // Removing before adding keeps repeated checks from stacking duplicate
                    // listeners on the same inner list.
                    inner.addOnScrollListener(innerScrollListener)

                    // 尚未注册内部列表的布局监听时添加
                    if (innerLayoutListeners[i] == null) {
                        // One pending listener per outer position; the listener drops its own map
                        // entry when it fires, so a later check at that position can register a
                        // fresh one.
                        val listener = InnerLayoutListener(inner, this@ExposureTracker, i)
                        innerLayoutListeners[i] = listener
                        inner.viewTreeObserver.addOnGlobalLayoutListener(listener)
                    }


                    // 3. 立即触发内部首屏曝光检测
                    checkInnerExposure(inner)
                }
            }
        }
    }

    /** 布局监听器：内部 RecyclerView 布局完成时触发一次并自行移除 */
    private class InnerLayoutListener(
        private val element: RecyclerView,
        private val tracker: ExposureTracker,
        private val index: Int,
    ) : android.view.ViewTreeObserver.OnGlobalLayoutListener {
        /**
         * The listener unregisters itself and clears its map entry before checking, so each
         * registration yields exactly one inner check after layout.
         */
        override fun onGlobalLayout() {
            element.viewTreeObserver.removeOnGlobalLayoutListener(this)
            tracker.innerLayoutListeners.remove(index)
            // 内部 RecyclerView 布局完成，触发一次内部曝光检测
            tracker.checkInnerExposure(element)
        }
    }


    companion object {
        /** 无效索引 -1 */
        val NO_POSITION = RecyclerView.NO_POSITION
    }

    /**
     * 查找列表中可见项的**起止索引**，用于循环检测曝光。
     *
     * @param layoutManager 列表的 LayoutManager，目前支持:
     * - [LinearLayoutManager] (Horizontal / Vertical)
     * - [StaggeredGridLayoutManager]
     * 若是不支持的 LayoutManager，直接返回 `0,0`
     */
    private fun findVisibleItemRange(layoutManager: RecyclerView.LayoutManager): Pair<Int, Int> {
        return when (layoutManager) {
            is LinearLayoutManager -> {
                val first = layoutManager.findFirstVisibleItemPosition()
                val last = layoutManager.findLastVisibleItemPosition()
                Pair(first, last)
            }

            is StaggeredGridLayoutManager -> {
                // Passing null lets the layout manager allocate an array with one entry per span.
                val firstPositions = layoutManager.findFirstVisibleItemPositions(null)
                val lastPositions = layoutManager.findLastVisibleItemPositions(null)
                // Only the first span's first position and the last span's last position are used;
                // for example, firsts [4, 3] and lasts [11, 10] give the range 4..10.
                val first = firstPositions[0]
                val last = lastPositions[lastPositions.size - 1]
                Pair(first, last)
            }

            else -> Pair(0, 0)
        }
    }

    /**
     * 计算单个 View 在全局窗口中的可视区域，并返回 **(isAnyVisible, visibleRect)**
     * 1. `isAnyVisible`   - View 当前是否与屏幕有交集
     * 2. `visibleRect`    - 若有交集，返回可视区域的矩形；否则返回空矩形
     */
    private fun measureGlobalVisibility(view: View?): Pair<Boolean, Rect> =
        if (view != null) {
            val rect = Rect()
            // getGlobalVisibleRect fills rect in window coordinates and returns false when no part
            // of the view is visible.
            val isAnyVisible = view.getGlobalVisibleRect(rect)
            Pair(isAnyVisible, rect)
        } else {
            Pair(false, Rect())
        }

    /**
     * 判断单个 itemView 是否满足最小可视比例 [percent]
     *
     * 计算逻辑
     * 1. [measureGlobalVisibility] 获得可视区域
     * 2. 按 [layoutOrientation] 取 width / height
     * 3. `ratio = visibleRect.(width|height) / itemView.(width|height)`
     * 4. 与 [percent] 阈值比较
     */
    private fun isItemVisibleEnough(itemView: View?, layoutOrientation: Int): Boolean {
        if (itemView == null) return false

        val (anyVisible, visibleRect) = measureGlobalVisibility(itemView)
        // A view with no visible part fails at any threshold, including a threshold of 0.
        if (!anyVisible) return false

        // Horizontal lists measure width; vertical lists and any other value measure height.
        val visibleSize = when (layoutOrientation) {
            OrientationHelper.HORIZONTAL -> visibleRect.width().toFloat()
            OrientationHelper.VERTICAL -> visibleRect.height().toFloat()
            else -> visibleRect.height().toFloat()
        }
        val totalSize = when (layoutOrientation) {
            OrientationHelper.HORIZONTAL -> itemView.width.toFloat()
            OrientationHelper.VERTICAL -> itemView.height.toFloat()
            else -> itemView.height.toFloat()
        }
        // Example with percent 0.10: a 400 px tall item showing 50 px gives 0.125 and passes,
        // while 30 px gives 0.075 and fails. A zero-size item gives 0/0 = NaN, which compares
        // false.
        return visibleSize / totalSize >= percent
    }

    // 外层列表滚动监听，保存为字段以便后续移除
    private val outerScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                checkExposure(recyclerView)
            }
        }

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            val state = recyclerView.scrollState
            PvLOG.logError(logTag, "onScrollListener  onScrolled: state: $state")
            // Checks run while dragging and for idle-state scrolls such as jumps, but not while
            // settling; after a fling, onScrollStateChanged reaching idle does the check.
            if (state == RecyclerView.SCROLL_STATE_IDLE || state == RecyclerView.SCROLL_STATE_DRAGGING) {
                checkExposure(recyclerView)
            }
        }
    }

    private val globalLayoutListener = ViewTreeObserver.OnGlobalLayoutListener {
        // Passing true makes checkExposure unregister this listener.
        checkExposure(recyclerView, true)
    }

    /**
     * One instance serves every inner list; the recyclerView argument identifies which one
     * scrolled, and its tag supplies the outer position.
     */
    private val innerScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                checkInnerExposure(recyclerView)
            }
        }

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            val state = recyclerView.scrollState
            PvLOG.logError(logTag, "innerScrollListener onScrolled: state: $state")
            if (state == RecyclerView.SCROLL_STATE_IDLE || state == RecyclerView.SCROLL_STATE_DRAGGING) {
                checkInnerExposure(recyclerView)
            }
        }
    }

    /** 获取布局方向，兼容 Linear / Staggered */
    private fun getLayoutOrientation(layoutManager: RecyclerView.LayoutManager): Int =
        when (layoutManager) {
            is LinearLayoutManager -> layoutManager.orientation
            is StaggeredGridLayoutManager -> layoutManager.orientation
            else -> RecyclerView.VERTICAL
        }

    // 监听外层可滚动容器（如 ObservableNestedScrollView），其滚动状态为 1 时也触发外层曝光检测
    private val scrollContainerListener by lazy {
        object : ObservableNestedScrollView.PvListener() {
            override fun onScrollStateChanged(scrollView: ObservableNestedScrollView, scrollState: Int) {
                super.onScrollStateChanged(scrollView, scrollState)
                if (scrollState == 1) {
                    // This forwards the container event as an idle outer state, so a full
                    // checkExposure runs on the tracked list rather than on the scroll view.
                    outerScrollListener.onScrollStateChanged(recyclerView, RecyclerView.SCROLL_STATE_IDLE)
                }
            }
        }
    }

    /** 是否已停止追踪 */
    private var stopped = true

    fun startTracking() {

        // stopped starts true, so the first call proceeds; further calls do nothing until
        // stopTracking runs.
        if (!stopped) return
        stopped = false

        // 如果外层处于 ObservableNestedScrollView 中，则监听其滚动状态，否则监听RecyclerView自身
        val parentView = recyclerView.parent as? ObservableNestedScrollView
        // Only the direct parent is tested. When it is an ObservableNestedScrollView, the list's
        // own scroll listener is not added, and container state changes drive the outer checks.
        parentView?.addListener(scrollContainerListener) ?: run {
            recyclerView.addOnScrollListener(outerScrollListener)
        }

        // This fires after the next layout, which covers the case where the immediate check below
        // runs before the items are laid out.
        recyclerView.viewTreeObserver?.addOnGlobalLayoutListener(globalLayoutListener)

        checkExposure(recyclerView)
    }

    /** 停止所有监听并清理内部资源 */
    fun stopTracking() {
        stopped = true
        // Clearing the sets means that after startTracking everything visible is reported again.
        exposedPositions.clear()
        exposedChildKeys.clear()

        // 清理内部监听
        innerRecyclerViews.forEach { entry -> entry.value.removeOnScrollListener(innerScrollListener) }
        innerLayoutListeners.forEach { entry ->
            val index = entry.key
            val listener = entry.value
            // Each pending layout listener is unregistered through the inner view cached at the
            // same outer position.
            innerRecyclerViews[index]?.viewTreeObserver?.removeOnGlobalLayoutListener(listener)
        }
        innerRecyclerViews.clear()
        innerLayoutListeners.clear()

        // 取消外层监听
        val parentView = recyclerView.parent as? ObservableNestedScrollView
        // This mirrors startTracking, so it undoes the matching registration only if the parent is
        // still the same kind of view.
        parentView?.removeListener(scrollContainerListener) ?: run {
            recyclerView.removeOnScrollListener(outerScrollListener)
        }
        // This removes the outer layout listener in case it never fired.
        recyclerView.viewTreeObserver?.removeOnGlobalLayoutListener(globalLayoutListener)
    }

    /** 暂停/恢复曝光检测 */
    fun setSuspended(value: Boolean) {
        // Resuming triggers no check; the next scroll or layout event does.
        suspended = value
    }

    /** 内部列表曝光检测 */
    private fun checkInnerExposure(innerRecyclerView: RecyclerView) {
        if (suspended) return
        val layoutManager = innerRecyclerView.layoutManager ?: return
        val (firstVisibleItem, lastVisibleItem) = findVisibleItemRange(layoutManager)
        PvLOG.logDebug(logTag, "checkInnerExposure: firstVisibleItem: $firstVisibleItem -- lastVisibleItem: $lastVisibleItem")
        for (i in firstVisibleItem..lastVisibleItem) {
            val itemView = layoutManager.findViewByPosition(i)
            if (itemView != null &&
                !exposedChildKeys.contains("${innerRecyclerView.tag}-$i") &&
                isItemVisibleEnough(itemView, getLayoutOrientation(layoutManager))
            ) {
                // The key joins the tag and the inner position; for example, tag 3 and inner item
                // 5 give "3-5". A non-Int tag is still used in the key but is reported as outer
                // -1.
                exposedChildKeys.add("${innerRecyclerView.tag}-$i")
                val outer = innerRecyclerView.tag as? Int ?: NO_POSITION
                report.onItemExposed(outer, i)
            }
        }
    }
}
