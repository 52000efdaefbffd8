/*
 * Shows one channel's items as a paged three-column grid, with a sort toggle and a filter popup
 * above it. The channel comes in through the arguments and is used to build the ViewModel. The
 * current sort key and filter result are pushed into the ViewModel through updateParams, and the
 * resulting PagingData is collected into pagingAdapter. The adapter's load states then decide
 * whether the skeleton, content, empty, error or retry view is shown. The isLoading and
 * pendingScrollToTop flags link the load-state handler to the click handlers, so sorting and
 * filtering are blocked mid-load and a new list starts at the top. Analytics events are sent for
 * exposure, clicks and the popup.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.paging.CombinedLoadStates
import androidx.paging.LoadState
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.search.ItemPagingAdapter
import app.search.LoadStateFooterAdapter
import app.search.SkeletonAdapter
import baseres.BaseDrawables
import app.ui.binding.FragmentCategoryBinding
import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.business.base.PvFragmentBase
import com.torbedor.read.welriria.business.base.fix.PvSafeGridLayoutManager
import com.torbedor.read.welriria.main.api.provider.PvIMainTabProvider
import com.torbedor.read.welriria.ixdatra.feed.impl.db.PvHomeLocalCache
import com.torbedor.read.welriria.ixdatra.feed.impl.player.bean.PvLocalChannelItemModel
import com.torbedor.read.welriria.ixdatra.feed.impl.viewmodel.PvCategoryViewModel
import app.ixdatra.adapter.GridSpacingDecoration
import app.density.ViewUtils
import id.ExposureTracker
import id.scrollToTop
import factory.ChannelViewModelFactory
import feedres.Drawables
import feedres.Ids
import feedres.Strings
import filter.CategoryFilterPopup
import filter.PopupEvent
import filter.PvFilterCategory
import filter.PvFilterData
import filter.PvFilterOption
import filter.PvFilterResult
import filter.toFilterResult
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import operation.tab.OperationManager
import operation.tab.TabAction
import org.json.JSONObject
import app.request.LordeRexOption
import app.service.PlayerProvider
import app.zenrario.ZenraRioLocalIxdaTra
import app.zenrario.toSeriesOrNull
import app.track.TrackInfo
import app.track.putIfAbsent
import app.track.trackWithFlags
import app.DimensionUtil

/**
 * PvCategoryFragment - 分类Tab Fragment
 *
 * 功能：
 * - 顶部TabBar：筛选按钮 + 排序按钮
 * - 内容区域：短剧列表
 * - 支持热度/最新排序
 * - 支持筛选弹窗
 */
class PvCategoryFragment : PvFragmentBase(), TrackInfo {
    private lateinit var viewBinding: FragmentCategoryBinding
    /**
     * Read from the arguments in onViewCreated or replaced by setChannel; null leaves the
     * ViewModel uncreated and the filter categories empty.
     */
    private var channelItem: PvLocalChannelItemModel? = null
    // Paging 3 ViewModel
    private var viewModel: PvCategoryViewModel? = null

    // 加载状态标记
    private var isLoading = false

    /**
     * sortKey and filterResult live here rather than on the instance, so every instance shares
     * them and they survive view recreation; reset restores filter null and sort hot.
     */
    companion object {
        private const val CHANNEL_ARG_KEY = "channel_info"
        // 排序方式："hot" 热度，"new" 最新
        private var sortKey: String? = null
        private var filterResult: PvFilterResult? = null

        /**
         * 创建 PvCategoryFragment 实例
         * @param channel 频道信息
         * @return PvCategoryFragment 实例
         */
        fun newInstance(channel: PvLocalChannelItemModel): PvCategoryFragment {
            // The channel travels as a Serializable argument and is read back by loadChannelArg
            // once the view exists.
            return PvCategoryFragment().apply {
                val args = Bundle()
                args.putSerializable(CHANNEL_ARG_KEY, channel)
                arguments = args
            }
        }

        fun reset() {
            filterResult = null
            sortKey = "hot"
        }
    }

    // 是否需要滚动到顶部
    private var pendingScrollToTop = false

    // 筛选弹窗
    private var filterPopup: CategoryFilterPopup? = null

    // 曝光追踪器
    private var exposureTracker: ExposureTracker? = null

    // 适配器（懒加载）
    private val pagingAdapter by lazy {
        // Item clicks are routed to onItemClick with the item and its adapter index.
        ItemPagingAdapter { ixdaTra, position ->
            onItemClick(ixdaTra, position)
        }
    }

    private val skeletonAdapter by lazy {
        SkeletonAdapter()
    }

    /**
     * Retry in the footer asks pagingAdapter to retry its failed load.
     */
    private val footerAdapter by lazy {
        LoadStateFooterAdapter {
            PvLOG.logDebug("PvCategoryFragment", "LoadStateFooter 点击重试")
            pagingAdapter.retry()
        }
    }

    /**
     * Paging items come first and the load-state footer comes last, so paging positions match
     * concat positions; SpanSizeProvider and refreshVisibleStatus rely on this.
     */
    private val concatAdapter by lazy {
        pagingAdapter.withLoadStateFooter(footerAdapter)
    }

    // 加载状态监听（随视图添加与移除）
    private val loadStateListener: (CombinedLoadStates) -> Unit = { loadStates ->
        onLoadStatesChanged(loadStates)
    }

    /**
     * 处理Paging加载状态变化
     * 统一管理：骨架屏、空列表、错误状态、刷新状态
     * 同时处理 Refresh(顶部) 和 Append(底部) 状态
     */
    private fun onLoadStatesChanged(loadStates: CombinedLoadStates) {
        // Refresh controls the whole-screen state, while append only feeds the footer, so the two
        // are handled separately.
        val refreshState = loadStates.refresh
        val appendState = loadStates.append
        val currentItemCount = pagingAdapter.itemCount

        PvLOG.logDebug(
            "PvCategoryFragment",
            "LoadStates - refresh: $refreshState, append: $appendState, itemCount: $currentItemCount"
        )
        // 处理刷新状态（首次加载、下拉刷新）
        when (refreshState) {
            is LoadState.Loading -> {
                // With no items yet the skeleton is shown; with items present, the retry overlay
                // appears only when the pull-to-refresh spinner is not already visible.
                if (pagingAdapter.itemCount == 0) {
                    // 首次加载 - 显示骨架屏
                    PvLOG.logDebug("PvCategoryFragment", "显示骨架屏")
                    showErrorEmpty()
                } else if (!viewBinding.pvRefreshLayout.isRefreshing()) {
                    // 检查刷新状态，避免下拉刷新和上划数据出现同时loading的状态
                    showRetryState()
                }
                // While this is true, onSortClick and onFilterClick ignore taps; it is cleared on
                // NotLoading or Error.
                isLoading = true // 标记加载中
            }

            is LoadState.NotLoading -> {
                // A finished refresh with zero items is treated as an empty result, not an error.
                if (pagingAdapter.itemCount > 0) {
                    // 有数据 - 显示内容
                    PvLOG.logDebug("PvCategoryFragment", "显示实际内容")
                    showContent()
                    // 如果需要滚动到顶部（排序或筛选触发），每次都滚动
                    if (pendingScrollToTop) {
                        PvLOG.logDebug("PvCategoryFragment", "滚动到顶部")
                        // Only a sort, filter, channel change or pull refresh sets the flag, so
                        // ordinary page loads keep the scroll position.
                        viewBinding.pvRecyclerView.scrollToPosition(0)
                        pendingScrollToTop = false
                        // 列表变化后重新触发一次可见项曝光检测
                        exposureTracker?.stopTracking()
                        exposureTracker?.startTracking()
                    }
                } else {
                    // 空列表 - 显示空状态
                    showEmpty()
                }
                // Ends any pull-to-refresh spinner; this also runs when the refresh did not start
                // from a pull.
                viewBinding.pvRefreshLayout.finishRefresh()
                isLoading = false // 加载完成
            }

            is LoadState.Error -> {
                // 加载失败 - 显示错误状态
                PvLOG.logError("PvCategoryFragment", "加载失败: ${refreshState.error.message}")
                // Errors replace the whole list area, even when items were already loaded.
                showNetworkError()
                viewBinding.pvRefreshLayout.finishRefresh()
                isLoading = false // 加载完成
            }
        }

        // 更新底部加载更多状态
        footerAdapter.loadState = appendState

        // 可选：添加日志便于调试
        when (appendState) {
            is LoadState.Loading -> {
                PvLOG.logDebug("PvCategoryFragment", "正在加载更多...")
            }
            is LoadState.NotLoading -> {
                if (appendState.endOfPaginationReached) {
                    PvLOG.logDebug("PvCategoryFragment", "没有更多数据了")
                }
            }
            is LoadState.Error -> {
                PvLOG.logError("PvCategoryFragment", "加载更多失败: ${appendState.error.message}")
            }
        }
    }

    /**
     * 筛选按钮点击事件（TextView）
     */
    private fun onFilterClick() {
        PvLOG.logDebug("PvCategoryFragment", "Filter clicked, current showing: ${filterPopup?.isShowing()}")
        // Opening the popup is blocked during a refresh, but closing it through this path is
        // blocked as well.
        if (isLoading) {
            PvLOG.logDebug("PvCategoryFragment", "正在加载数据，禁止打开筛选弹窗")
            return
        }
        // The label is computed before toggling, so the event describes the action about to
        // happen.
        val willShow = filterPopup?.isShowing() != true
        trackContentClick(if (willShow) "展开-筛选按钮" else "收起-筛选按钮")
        if (filterPopup?.isShowing() == true) {
            filterPopup?.dismiss()
            setFilterArrow(false)
        } else {
            showFilterPopup()
        }
    }

    /**
     * 上报条目曝光埋点（单个条目）
     * @param position 可见项索引
     */
    private fun reportItemExposure(position: Int) {
        runCatching {
            val totalCount = pagingAdapter.itemCount
            // The bounds check stops peek from throwing; peek reads an item without starting a
            // page load.
            if (position < 0 || position >= totalCount) return
            val item = pagingAdapter.peek(position) ?: return
            PvLOG.logDebug(
                "PvCategoryFragment",
                "上报曝光埋点: id=${item.ixdaTraId}, title=${item.ixdaTraName}, position=$position"
            )
            // Inner failures while filling fields are swallowed, so the event still goes out with
            // the base fields; outer failures are only logged.
            getViewTrack().trackWithFlags("get_duanju_content",
                buildBaseTrackObject().apply {
                    runCatching {
                        putIfAbsent("position", "分类")
                        putIfAbsent("position_id", "section_00000001")
                        // Reports the raw index, so the first item sends "0".
                        putIfAbsent("position_number", position.toString())
                        putIfAbsent("duanju_name", item.ixdaTraName)
                        putIfAbsent("duanju_id", item.ixdaTraId)
                        putIfAbsent("filter_list", filterListJson())
                    }
                })
        }.onFailure {
            PvLOG.logError("PvCategoryFragment", "onItemExposure error: ${it.message}")
        }
    }

    /**
     * Sends a click event and then hands the item to the player; items that toSeriesOrNull cannot
     * convert are tracked but not played.
     */
    private fun onItemClick(ixdaTra: ZenraRioLocalIxdaTra, position: Int) {
        getViewTrack().trackWithFlags("click_duanju_content",
            buildBaseTrackObject().apply {
                try {
                    putIfAbsent("position", "分类")
                    putIfAbsent("position_id", "section_00000001")
                    // Reports a one-based index: the item at index 0 sends "1".
                    putIfAbsent("position_number", (position + 1).toString())
                    putIfAbsent("duanju_id", ixdaTra.ixdaTraId)
                    putIfAbsent("duanju_name", ixdaTra.ixdaTraName)
                    putIfAbsent("filter_list", filterListJson())
                } catch (e: Exception) {
                    // 埋点字段写入失败时仍上报已有字段
                }
            })
        val model = ixdaTra.toSeriesOrNull("category") ?: return
        // The player's own playing order wins when it is above zero; if it reports 0 or nothing,
        // model.progressOrder is used. For example, order 0 with progressOrder 5 gives 5.
        val finalProgress = PlayerProvider.getPlayer()?.getPlayingOrder(model.seriesId)?.takeIf { it > 0 }
            ?: model.progressOrder
        PlayerProvider.getPlayer()?.setOptions(
            LordeRexOption(
                lordeRexId = model.seriesId,
                episodeOrder = finalProgress,
                data = model,
                requestId = model.chainId
            )
        )
    }

    private fun onSortClick() {
        // 防抖：如果正在加载，忽略此次点击
        if (isLoading) {
            PvLOG.logDebug("PvCategoryFragment", "正在加载数据，禁止重复点击")
            return
        }
        // 切换排序方式
        val sortName: String
        // Anything other than "hot", including null, switches to "hot". The tracked name is the
        // label of the order being left: from "hot", the hot button is tracked and the key becomes
        // "new".
        if (sortKey == "hot") {
            sortName = "热度排序按钮"
            sortKey = "new"
        } else {
            sortName = "最新排序按钮"
            sortKey = "hot"
        }

        getViewTrack().trackWithFlags("click_duanju_content", buildBaseTrackObject().apply {
            try {
                putIfAbsent("position", "分类")
                putIfAbsent("position_id", "section_00000001")
                putIfAbsent("content", sortName)
            } catch (e: Exception) {
                // 埋点字段写入失败时仍上报已有字段
            }
        })
        PvLOG.logDebug("PvCategoryFragment", "排序方式切换为: $sortKey")
        updateSortText()
        // Only the sort field is passed here; the filter stays as the ViewModel last received it.
        viewModel?.updateParams(sortField = sortKey)
        // Set after the new params are sent, so the next NotLoading with items scrolls to position
        // 0.
        pendingScrollToTop = true
    }

    private fun loadChannelArg() {
        arguments?.let {
            // A missing or wrongly typed value leaves channelItem as it was.
            channelItem = it.getSerializable(CHANNEL_ARG_KEY) as? PvLocalChannelItemModel
        }
    }

    private fun trackContentClick(content: String) {
        getViewTrack().trackWithFlags("click_duanju_content", buildBaseTrackObject().apply {
            try {
                putIfAbsent("position", "分类")
                putIfAbsent("position_id", "section_00000001")
                putIfAbsent("content", content)
            } catch (e: Exception) {
                // 埋点字段写入失败时仍上报已有字段
            }
        })
    }

    /**
     * Sends only the arguments that are non-empty, plus the fixed window name.
     */
    private fun trackWindowClick(position: String? = null, content: String? = null, filterList: String? = null) {
        getViewTrack().trackWithFlags("click_window", JSONObject().apply {
            putIfNotEmpty("window_name", "筛选弹窗")
            putIfNotEmpty("position", position)
            putIfNotEmpty("content", content)
            putIfNotEmpty("filter_list", filterList)
        })
    }

    private fun JSONObject.putIfNotEmpty(key: String, value: String?) {
        if (!value.isNullOrEmpty()) {
            // Failures from put are swallowed, so a bad key never stops the event.
            runCatching { put(key, value) }
        }
    }

    /**
     * 更新筛选参数
     */
    private fun updateParams() {
        // Sends both the sort and the filter at once; setupViews and setChannel use this to make
        // the ViewModel match the shared state.
        viewModel?.updateParams(
            sortField = sortKey,
            filter = filterResult
        )
    }

    /**
     * 显示内容状态
     */
    private fun showContent() {
        // The adapter is read before the swap so that repeated NotLoading states do not reset the
        // list by setting the same adapter again.
        val currentAdapter = viewBinding.pvRecyclerView.adapter

        // The retry overlay is hidden even on the early return, because it is shown over content
        // that is already loaded.
        viewBinding.pvRetryView.visibility = View.GONE
        // 防止重复设置内容 adapter
        if (currentAdapter == concatAdapter) {
            PvLOG.logDebug("PvCategoryFragment", "已经是内容 adapter，跳过。adapter类型: ${currentAdapter?.let { it::class.java.simpleName }}")
            return
        }

        // 切换到内容 adapter
        viewBinding.pvRecyclerView.adapter = concatAdapter

        viewBinding.pvEmptyView.root.visibility = View.GONE
        viewBinding.pvErrorView.visibility = View.GONE
        viewBinding.pvRefreshLayout.visibility = View.VISIBLE
    }

    /**
     * 显示空数据状态
     */
    private fun showEmpty() {
        viewBinding.pvEmptyView.root.visibility = View.VISIBLE
        viewBinding.pvErrorView.visibility = View.GONE
        viewBinding.pvRefreshLayout.visibility = View.GONE
        viewBinding.pvRetryView.visibility = View.GONE

        // Each time the empty state is shown, an empty-filter content event is sent with the
        // current filter list.
        getViewTrack().trackWithFlags("get_duanju_content", buildBaseTrackObject().apply {
            runCatching {
                putIfAbsent("position", "分类")
                putIfAbsent("position_id", "section_00000001")
                putIfAbsent("filter_list", filterListJson())
                putIfAbsent("content", "空筛选")
            }
        })
    }

    /**
     * 显示网络错误状态
     */
    private fun showNetworkError() {
        viewBinding.pvErrorView.visibility = View.VISIBLE
        viewBinding.pvEmptyView.root.visibility = View.GONE
        viewBinding.pvRefreshLayout.visibility = View.GONE
        viewBinding.pvRetryView.visibility = View.GONE
    }

    /**
     * 显示筛选弹窗
     */
    private fun showFilterPopup() {
        // 懒加载：首次使用时创建弹窗
        if (filterPopup == null) {
            // Created once per view and tied to viewLifecycleOwner; onDestroyView dismisses it and
            // clears the field, so a new view builds a new popup.
            filterPopup = CategoryFilterPopup(
                context = requireContext(),
                anchorView = viewBinding.pvFilterView, // 锚点：筛选按钮
                sortView = viewBinding.pvSortView,
                lifecycleOwner = viewLifecycleOwner
            )
        }

        val rawData = PvFilterData(categories = categoriesWithOptions())
        // The stored filterResult is passed to applySelections so the popup opens with the current
        // choices.
        val activeData = rawData.applySelections(filterResult)

        // Channels with no categories that have options never show the popup, and the arrow stays
        // pointing down.
        if (activeData.categories.isEmpty()) {
            PvLOG.logError("PvCategoryFragment", "showFilterPopup: 筛选数据为空，不展示筛选弹窗")
            return
        }

        filterPopup?.show(
            filterData = activeData,
            onApply = { event ->
                onFilterApplied(event)
            },
            onClear = {
                onFilterCleared()
            },
            onDismiss = { event ->
                onFilterDismissed(event)
            },
            onSelectionChange = { category, option ->
                onFilterSelectionChanged(category, option)
            }
        )

        // The arrow is flipped only after show has been called; onFilterDismissed flips it back.
        setFilterArrow(true)

        getViewTrack().trackWithFlags("pop_window", JSONObject().apply {
            putIfAbsent("window_name", "筛选弹窗")
            putIfAbsent("filter_list", filterListJson())
        })
    }

    /**
     * 确认筛选
     */
    private fun onFilterApplied(event: PvFilterResult) {
        PvLOG.logDebug("PvCategoryFragment", "Filter applied: $event")
        // The confirm event is tracked after applyFilter, so filter_list already holds the new
        // filter.
        applyFilter(event)
        trackWindowClick("按钮", "确认", filterListJson())
    }

    /**
     * 清理筛选条件按钮
     */
    private fun onFilterCleared() {
        PvLOG.logDebug("PvCategoryFragment", "Filter cleared")
        // Only tracked here; the shown code does not change filterResult on clear.
        trackWindowClick("按钮", "清除")
    }

    /**
     * 筛选条件本地变化回调
     */
    private fun onFilterSelectionChanged(category: PvFilterCategory?, option: PvFilterOption?) {
        PvLOG.logDebug("PvCategoryFragment", "Filter selection changed: $option")
        // A null category or option becomes the text "null" in the tracked label.
        trackWindowClick("筛选条件", "${category?.title}_${option?.label}")
    }

    /**
     * 筛选弹窗消失
     */
    private fun onFilterDismissed(event: PopupEvent) {
        PvLOG.logDebug("PvCategoryFragment", "Filter dismissed: $event")
        setFilterArrow(false)
        when (event) {
            is PopupEvent.PvApply -> {}
            is PopupEvent.PvSortViewClick -> onSortClick()
            is PopupEvent.PvAnchorClick -> trackContentClick("收起-筛选按钮")
            is PopupEvent.PvBackPressed -> trackWindowClick("关闭", "物理返回")
            is PopupEvent.PvOutsideClick -> trackWindowClick("关闭", "点击空白")
        }
    }

    /**
     * 显示列表已有数据时的加载状态视图
     */
    private fun showRetryState() {
        // Shown over a list that already has items, while a refresh without a pull runs.
        viewBinding.pvRetryView.visibility = View.VISIBLE
        viewBinding.pvEmptyView.root.visibility = View.GONE
        viewBinding.pvErrorView.visibility = View.GONE
        // The click listener makes the overlay take taps, and onRetryClick ignores them.
        viewBinding.pvRetryView.apply {
            setOnClickListener {
                onRetryClick(it)
            }

            val llRetry = findViewById<LinearLayout>(Ids.retryLayout)
            llRetry?.setBackgroundResource(BaseDrawables.retryBackground)
        }
    }

    // 拦截点击，不做处理
    private fun onRetryClick(view: View) {
    }

    /**
     * 应用筛选条件
     * @param result 筛选结果
     */
    private fun applyFilter(result: PvFilterResult) {
        PvLOG.logDebug("PvCategoryFragment", "PvApply filter: ${result.toQueryString()}")
        // 检查筛选条件是否改变
        if (filterResult == result) {
            PvLOG.logInfo("PvCategoryFragment", "筛选条件未改变，不需要重新请求")
            return
        }
        filterResult = result
        // 更新筛选参数并重新加载
        viewModel?.updateParams(filter = filterResult)
        // 滚动到顶部
        pendingScrollToTop = true
    }

    /**
     * 观察Paging数据流
     */
    private fun observePagingData() {
        // 使用视图生命周期协程作用域，视图销毁时协程自动取消，避免内存泄漏
        viewLifecycleOwner.lifecycleScope.launch {
            // collectLatest drops an older PagingData when a newer one arrives after the params
            // change. viewModel is read once at launch, so null means nothing is collected.
            viewModel?.pagingData?.collectLatest { pagingData ->
                pagingAdapter.submitData(pagingData)
            }
        }
    }

    /**
     * 设置筛选按钮箭头图标
     * @param isUp 是否展开状态
     */
    private fun setFilterArrow(isUp: Boolean) = runCatching {
        // 根据状态切换箭头图标
        val arrowDrawable = if (isUp) {
            Drawables.arrowUp // 向上箭头（展开状态）
        } else {
            Drawables.arrowDown // 向下箭头（收起状态）
        }
        // The arrow goes in the end slot and the other compound drawables are cleared.
        viewBinding.pvFilterView.setCompoundDrawablesRelativeWithIntrinsicBounds(
            0, 0, arrowDrawable, 0
        )
    }

    private fun categoriesWithOptions(): List<PvFilterCategory> {
        // Categories whose options are null or empty are dropped, so they never reach the popup or
        // the default filter.
        return channelItem?.filterOptions?.filter { !it.options.isNullOrEmpty() } ?: listOf()
    }

    private fun filterListJson(): String {
        // Returns "{}" when no filter is set; otherwise the result is encoded against the
        // channel's filter options.
        return filterResult?.toJson(channelItem?.filterOptions) ?: "{}"
    }

    private fun updateSortText() {
        runCatching {
            // Any key other than "hot" shows the newest label; failures, such as a missing view or
            // context, are swallowed.
            viewBinding.pvSortView.text = if (sortKey == "hot") requireContext().getString(Strings.sortHot) else requireContext().getString(
                Strings.sortNew
            )
        }
    }

    private fun buildBaseTrackObject(): JSONObject = JSONObject().apply {
        // Channel title and key are added as stored, and may be null.
        putIfAbsent("bar_tab", "PvHome")
        putIfAbsent("top_tab", channelItem?.title)
        putIfAbsent("top_tab_type", channelItem?.key)
    }

    private fun initDefaultFilter() {
        // With no usable categories, filterResult is left unchanged. Otherwise it is set from
        // getFirstOptions of the usable categories.
        val filterOptions = categoriesWithOptions()
        if(filterOptions.isNotEmpty()) {
            val data = PvFilterData(filterOptions)
            val defaultFilterResult = data.getFirstOptions().toFilterResult()
            filterResult = defaultFilterResult
            val queryString = defaultFilterResult?.toQueryString()
            PvLOG.logDebug("PvCategoryFragment", "初始化默认筛选条件: $defaultFilterResult\n request params: $queryString")
        }
    }

    /**
     * Despite its name, this shows the skeleton: it hides the empty, error and retry views and
     * puts skeletonAdapter into the list.
     */
    private fun showErrorEmpty() {
        viewBinding.pvEmptyView.root.visibility = View.GONE
        viewBinding.pvErrorView.visibility = View.GONE
        viewBinding.pvRetryView.visibility = View.GONE
        // 显示 RefreshLayout
        viewBinding.pvRefreshLayout.visibility = View.VISIBLE
        // This avoids setting the same adapter again, which would rebind it on every loading
        // state.
        if (viewBinding.pvRecyclerView.adapter == skeletonAdapter) return
        viewBinding.pvRecyclerView.adapter = skeletonAdapter
    }

    /**
     * 设置各状态视图的底部边距
     */
    private fun setupLayoutMargins() {
        // Error retry shows the skeleton and refreshes the paging source.
        viewBinding.pvErrorView.setButtonClickListener {
            onErrorRetry()
        }
        viewBinding.pvErrorView.layoutParams.apply {
            val layoutParams = this as ConstraintLayout.LayoutParams
            // The bottom margin is the status bar height plus 58dp. At density 3 with a 72px
            // status bar, that is 72 + 174 = 246px.
            layoutParams.bottomMargin =
                DimensionUtil.getStatusBarHeight() + ViewUtils.dpFloatToPx(58f).toInt()
            viewBinding.pvErrorView.layoutParams = layoutParams
        }

        viewBinding.pvEmptyView.root.layoutParams.apply {
            val layoutParams = this as ConstraintLayout.LayoutParams
            layoutParams.bottomMargin =
                DimensionUtil.getStatusBarHeight() + ViewUtils.dpFloatToPx(58f).toInt()
            viewBinding.pvEmptyView.root.layoutParams = layoutParams
        }

        viewBinding.pvRetryView.layoutParams.apply {
            val layoutParams = this as ConstraintLayout.LayoutParams
            // The retry overlay uses 32dp instead of 58dp, so it sits lower than the empty and
            // error views.
            layoutParams.bottomMargin =
                DimensionUtil.getStatusBarHeight() + ViewUtils.dpFloatToPx(32f).toInt()
            viewBinding.pvRetryView.layoutParams = layoutParams
        }
    }

    private fun onErrorRetry() {
        PvLOG.logDebug(
            "PvCategoryFragment",
            "PvErrorEmptyView 点击重试"
        )
        showErrorEmpty()
        // Refresh reuses the current params; the load-state listener then replaces the skeleton.
        pagingAdapter.refresh()
    }

    /**
     * 初始化曝光追踪器
     */
    private fun setupExposure() {
        // 初始化曝光追踪器 - 单个条目上报
        exposureTracker =
            ExposureTracker(recyclerView = viewBinding.pvRecyclerView, report = { position, exposureType ->
                if (exposureType == ExposureTracker.NO_POSITION)
                    reportItemExposure(position)
            })
    }

    /**
     * 设置各种监听器
     */
    private fun setupListeners() {
        // 筛选按钮点击
        viewBinding.pvFilterView.setOnClickListener {
            onFilterClick()
        }

        // 排序按钮点击（切换热度/最新）
        viewBinding.pvSortView.setOnClickListener {
            onSortClick()
        }
        // Shows the label for the current shared sort key as soon as the view is built.
        updateSortText()
    }

    /**
     * 配置 RecyclerView
     */
    private fun setupRecyclerView() {
        viewBinding.pvRecyclerView.apply {
            // GridLayoutManager：3列网格，底部加载状态项占满一行
            layoutManager =
                PvSafeGridLayoutManager(requireContext(), 3, RecyclerView.VERTICAL, false).apply {
                    // The lookup reads the live adapter, so spans change when the skeleton is
                    // swapped for content.
                    spanSizeLookup = SpanSizeProvider(viewBinding.pvRecyclerView, this@PvCategoryFragment)
                }
            addItemDecoration(
                GridSpacingDecoration(
                    ViewUtils.dpFloatToPx(16f).toInt(),
                    ViewUtils.dpFloatToPx(8f).toInt()
                )
            )
            // 默认先显示骨架屏 adapter
            adapter = skeletonAdapter

            // 滚动监听：控制悬浮窗收起/还原
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    // Scroll events during the skeleton do not touch the floating view or the
                    // cached status.
                    if (recyclerView.adapter == skeletonAdapter) return
                    when (newState) {
                        RecyclerView.SCROLL_STATE_DRAGGING -> {
                            OperationManager.Manager?.dispatchAction(TabAction.PvPackUpAction(PvIMainTabProvider.PvTab.MainStore.index))
                            // The parent must be a PvHomeTabFragment; this cast is unchecked and
                            // not wrapped.
                            val parent: PvHomeTabFragment = parentFragment as PvHomeTabFragment
                            parent.draggableFloatingView.shrink()
                        }
                        RecyclerView.SCROLL_STATE_IDLE -> {
                            OperationManager.Manager
                                ?.delayExpandFloatOperationStatus(index = PvIMainTabProvider.PvTab.MainStore.index)
                            // 轮询/刷新当前可见条目的收藏内存态，确保与缓存一致
                            refreshVisibleStatus()
                            val parent = parentFragment as PvHomeTabFragment
                            // 3秒后还原小浮窗
                            parent.draggableFloatingView.postDelayed({
                                // The delayed task runs 3000ms later, when the fragment may be
                                // detached; runCatching absorbs the failed cast.
                                runCatching {
                                    val parent = parentFragment as PvHomeTabFragment
                                    val tryRestore = parent.draggableFloatingView
                                    if (tryRestore.visibility == View.VISIBLE) {
                                        tryRestore.restore()
                                    }
                                }
                            }, 3000)
                        }
                    }
                }
            })
        }

        // 设置曝光追踪
        setupExposure()
    }

    /**
     * 设置下拉刷新（关闭上拉加载）
     */
    private fun setupRefresh() {
        viewBinding.pvRefreshLayout.apply {
            setEnableRefresh(true)
            // Paging appends through the footer, so the layout's own load-more is turned off.
            setEnableLoadMore(false) // disable auto load more
            setOnRefreshListener {
                // A pull refresh keeps the current params and returns the list to the top once it
                // finishes.
                pendingScrollToTop = true
                pagingAdapter.refresh()
            }
        }
    }

    /**
     * 初始化ViewModel
     */
    private fun createViewModel() {
        channelItem?.let { it ->
            val factory =
                ChannelViewModelFactory(
                    it
                )
            // Scoped to this fragment, with the channel passed in through the factory; without a
            // channel, viewModel stays null and every viewModel?. call does nothing.
            viewModel = ViewModelProvider(this, factory)[PvCategoryViewModel::class.java]
        }
    }

    private fun setupViews() {
        // 设置事件监听
        setupListeners()

        setupRecyclerView()
        // 设置刷新
        setupRefresh()

        setupLayoutMargins()

        // Runs last so the ViewModel gets the shared sort and filter before observePagingData
        // starts collecting.
        updateParams()
    }

    /**
     * 刷新可见区域条目的收藏内存态（与缓存对齐）。
     */
    private fun refreshVisibleStatus() {
        val lm = viewBinding.pvRecyclerView.layoutManager as? PvSafeGridLayoutManager ?: return
        if (viewBinding.pvRecyclerView.adapter == skeletonAdapter) return
        // Cache entries are looked up by item id; an empty cache means there is nothing to
        // compare.
        val map = PvHomeLocalCache.loadedKeys
        if (map.isEmpty()) return
        val start = lm.findFirstVisibleItemPosition()
        val end = lm.findLastVisibleItemPosition()
        // Visible positions include the footer and may be out of range; peek failures for those
        // positions are skipped.
        if (start > end) return
        for (pos in start..end) {
            val item = kotlin.runCatching { pagingAdapter.peek(pos) }.getOrNull() ?: continue
            val id = item.ixdaTraId ?: continue
            if (!map.containsKey(id)) continue
            val cloud = map[id]
            if (cloud != item.collected) {
                item.collected = cloud
                // 刷新单项，避免全表刷新
                concatAdapter.notifyItemChanged(pos)
            }
        }
    }

    /**
     * 滚动列表到顶部
     */
    fun scrollToTop() {
        val adapterView = viewBinding.pvRecyclerView.adapter
        // Scrolling is refused while the skeleton is shown, since there is no real list yet.
        if (adapterView == skeletonAdapter) {
            PvLOG.logWarn("PvCategoryFragment", "scrollToTop: adapter未初始化，无法滚动")
            return
        }
        viewBinding.pvRefreshLayout.resetRefreshState()
        viewBinding.pvRecyclerView.scrollToTop()
    }

    /**
     * 设置频道数据
     * @param channel 频道信息
     */
    fun setChannel(channel: PvLocalChannelItemModel) {
        // The ViewModel is not rebuilt; only its params change through updateParams. Before
        // onViewCreated this only updates the stored state.
        channelItem = channel
        // 频道切换时：排序回到热度 + 重新初始化默认筛选 + 标记回到顶部
        sortKey = "hot"
        updateSortText()
        filterResult = null
        // filterResult is cleared first so the new channel's defaults replace the old selection.
        initDefaultFilter()
        pendingScrollToTop = true
        updateParams()
    }

    /**
     * 创建Fragment视图
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        viewBinding = FragmentCategoryBinding.inflate(inflater, container, false)
        // Top padding is the status bar height plus 90dp, which leaves room for content drawn
        // above the list.
        viewBinding.root.setPadding(0, com.gyf.immersionbar.ImmersionBar.getStatusBarHeight(this) + ViewUtils.dpFloatToPx(90f).toInt(), 0, 0)
        return viewBinding.root
    }

    /**
     * 视图创建完成
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // 加载参数
        loadChannelArg()

        // 初始化ViewModel（使用Paging 3）
        createViewModel()

        // 初始化默认筛选条件
        if (filterResult == null) {
            initDefaultFilter()
        }

        // 初始化总排序方式
        if (sortKey == null) {
            sortKey = "hot"
        }

        // 设置视图
        setupViews()

        // 添加加载状态监听
        pagingAdapter.addLoadStateListener(loadStateListener)

        // 观察Paging数据
        observePagingData()
    }

    /**
     * Fragment视图销毁
     */
    override fun onDestroyView() {
        super.onDestroyView()
        // The listener and tracker belong to this view; the popup holds the view lifecycle owner,
        // so it is dismissed and cleared here.
        pagingAdapter.removeLoadStateListener(loadStateListener)
        exposureTracker?.stopTracking()
        exposureTracker = null
        filterPopup?.dismiss()
        filterPopup = null
    }

    /**
     * 页面不可见时停止曝光追踪
     */
    override fun onPause() {
        super.onPause()
        // Tracking starts again in onResume only when the content adapter is present.
        exposureTracker?.stopTracking()
    }

    override fun getDisplayName() = "duanju"

    /**
     * Fragment恢复
     */
    override fun onResume() {
        super.onResume()
        // Brings collected states back in line with the cache before the page-entry event is sent.
        refreshVisibleStatus()
        // 页面曝光回调
        getViewTrack().trackWithFlags("enter_duanju_page", buildBaseTrackObject())
        // 如果 adapter 已经是内容 adapter，则立刻开始曝光追踪
        if (viewBinding.pvRecyclerView.adapter == concatAdapter) {
            // While the skeleton is shown, tracking waits until the first non-empty NotLoading
            // restarts it.
            exposureTracker?.startTracking()
        }
    }

    override fun getDisplayType() = "短剧页"

    /**
     * Items take one of the three columns. Positions past the paging item count belong to the
     * footer and span all 3; with 30 items, position 30 gets span 3. Any exception falls back to
     * span 1.
     */
    class SpanSizeProvider(private val view: RecyclerView, private val fragment: PvCategoryFragment) : GridLayoutManager.SpanSizeLookup() {

        override fun getSpanSize(position: Int): Int {
            val currentAdapter = view.adapter
            // skeletonAdapter 期间
            if (currentAdapter == null || currentAdapter == fragment.skeletonAdapter) return 1
            // 超出分页数据条数的位置是底部加载状态项，占满一行
            return try {
                if (position >= fragment.pagingAdapter.itemCount) 3 else 1
            } catch (e: Exception) {
                PvLOG.logError("PvCategoryFragment", "spanSize error: ${e.message}")
                1
            }
        }

    }
}
