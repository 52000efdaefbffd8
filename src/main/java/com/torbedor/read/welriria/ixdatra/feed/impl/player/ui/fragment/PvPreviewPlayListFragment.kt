/*
 * Shows the user's reserved short-series previews as a vertical list inside a pull-to-refresh
 * layout, and switches between the list, an empty view and an error panel. The view model drives
 * the screen: load requests go out through setPageResumed, and PvPreviewState events come back
 * through observeData and dispatchEvent. An edit mode works with a host edit bar through the
 * shared companion callback; selection lives in the view model, and the adapter is redrawn after
 * each change. Gesture handling decides whether the list or the parent pager takes a drag, and an
 * exposure tracker reports visible items while content is shown and edit mode is off.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ToastUtil
import app.density.ViewUtils
import app.ixdatra.ui.PvEditableFragment
import app.refresh.view.PullUpFooter
import app.request.IxdaTraIntent
import app.search.PvRangeSectionAdapter
import app.ixdatra.adapter.LinearSpacingDecoration
import app.ixdatra.adapter.PvPreviewAdapter
import app.theme.DrawableRes2
import app.theme.StringRes2
import app.track.TrackInfo
import app.track.putIfAbsent
import app.track.trackWithFlags
import databinding.PvPreviewPlayListBinding
import app.unlock.PreviewPlayListItem as PvPreviewPlayListBean
import app.unlock.stat.LocalizedStrings
import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.business.base.PvFragmentBase
import com.torbedor.read.welriria.main.api.provider.PvIMainTabProvider
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.preview.PvPreviewPlayListViewModel
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.preview.PvPreviewState
import id.ExposureTracker
import kotlinx.coroutines.flow.collectLatest
import operation.tab.OperationManager
import operation.tab.TabAction
import org.json.JSONObject

/**
 * 短剧列表视频简介列表
 */
class PvPreviewPlayListFragment : PvFragmentBase(), PvEditableFragment, TrackInfo {

    /**
     * Built on first access and shared by setup and every state handler; whether its items are
     * empty decides between the list, the empty view and the error panel.
     */
    private val adapter: PvRangeSectionAdapter by lazy {
        createAdapter()
    }
    /**
     * Kept as a field so onDestroy can detach the same instance that initRecyclerView attached.
     */
    private var touchListener: RecyclerView.OnItemTouchListener? = null
    private val viewModel: PvPreviewPlayListViewModel by viewModels()

    companion object {
        // Lives in the companion, so all instances share the one set by the latest createFragment
        // call; each edit-bar update goes through it and is skipped while it is null.
        private var editCallback: ((EditAction) -> Unit)? = null

        fun createFragment(editCallback: (EditAction) -> Unit): PvPreviewPlayListFragment {
            Companion.editCallback = editCallback
            return PvPreviewPlayListFragment()
        }
    }

    private fun createAdapter(): PvRangeSectionAdapter {
        return PvRangeSectionAdapter()
    }


    /**
     * 滚动曝光追踪
     */
    private var scrollHelper: ExposureTracker? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        binding = PvPreviewPlayListBinding.inflate(inflater, container, false)
        return binding.root
    }


    /**
     * Stops exposure reporting and detaches the item-touch listener, clearing both fields so
     * neither is reused.
     */
    override fun onDestroy() {
        super.onDestroy()
        scrollHelper?.stopTracking()
        scrollHelper = null
        
        // 移除监听器
        touchListener?.let {
            binding.recyclerView.removeOnItemTouchListener(it)
            touchListener = null
        }
    }

    /**
     * Tracking stays stopped until showContent calls startTracking again after new data arrives.
     */
    override fun onPause() {
        super.onPause()
        scrollHelper?.stopTracking()
    }

    /**
     * Each resume requests a refresh through setPageResumed, which may skip the load, and always
     * reports the page entry event.
     */
    override fun onResume() {
        super.onResume()
        setPageResumed(true)
        getViewTrack().trackWithFlags(
            "enter_duanjulist_page",
            baseParams()
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initRecyclerView()
        initRefreshLayout()
        observeData()

        // Of the view model's messages, only a cancelled reservation is acted on, and it removes
        // that series by id; every other intent is ignored.
        viewLifecycleOwner.lifecycleScope.launchWhenCreated {
            viewModel.getMessages().collectLatest { result ->
                when (val intent = result.intent) {
                    is IxdaTraIntent.PvCancelReservedPlay -> {
                        removeSeriesOrDetail(intent.lordeRexId)
                    }

                    else -> {}
                }
            }
        }
    }

    /**
     * 通知编辑栏更新选中数量与全选状态
     */
    private fun notifyEditCallback() {
        // Sends two separate updates: the selected count for the delete button, then the
        // none-selected flag for the select-all control.
        editCallback?.invoke(
            EditAction.PvUpdateDeleteUI(viewModel.getSelectedCount())
        )
        editCallback?.invoke(
            EditAction.PvUpdateSelectedAllUI(viewModel.isNoneSelected())
        )
    }

    private fun initScrollListener() {
        binding.recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(pvRecyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(pvRecyclerView, newState)
                // While the fragment is detached or the first item is marked, scrolling leaves the
                // floating tab operation alone.
                if (isDetached || viewModel.isFirstItemMarked()) {
                    return
                }

                when (newState) {
                    // A drag packs up the floating operation for the collect tab, and it expands
                    // again after a delay once scrolling settles to idle.
                    RecyclerView.SCROLL_STATE_DRAGGING -> {
                        //收起
                        OperationManager.Manager?.dispatchAction(
                            TabAction.PvPackUpAction(PvIMainTabProvider.PvTab.MainCollect.index)
                        )
                    }

                    RecyclerView.SCROLL_STATE_IDLE -> {
                        OperationManager.Manager?.delayExpandFloatOperationStatus(
                            index = PvIMainTabProvider.PvTab.MainCollect.index
                        )
                    }

                }
            }
        })

    }

    private fun initRecyclerView() {
        // The linker returns the same delegate class for every item, so each list row is drawn by
        // PvPreviewAdapter, whose callbacks point back at this fragment's handlers.
        adapter.register(PvPreviewPlayListBean::class.java).withDelegates(
            PvPreviewAdapter(
                getViewTrack(),
                onItemClick = ::onItemClick,
                onButtonClick = ::onButtonClick,
                onDateCheckClick = ::onDateCheckClick,
                isDateGroupAllSelected = ::isDateGroupAllSelected
            )
        ).withKotlinClassLinker { _, _ ->
            PvPreviewAdapter::class
        }
        binding.recyclerView.apply {
            isNestedScrollingEnabled = false // 禁用RecyclerView的嵌套滚动

            layoutManager = LinearLayoutManager(
                requireContext(),
                RecyclerView.VERTICAL, // 明确指定垂直方向
                false
            )
            // Puts 16 dp between rows and at the list edges, converted to pixels once here.
            addItemDecoration(
                LinearSpacingDecoration(
                    itemSpacingDp = ViewUtils.dpToPx(16f).toInt(),
                    edgeSpacingDp = ViewUtils.dpToPx(16f).toInt()
                )
            )
            adapter = this@PvPreviewPlayListFragment.adapter
        }
        // Decides per gesture whether the vertical list or the parent pager owns the drag; it only
        // observes and never consumes events itself.
        touchListener = object : RecyclerView.OnItemTouchListener {
            private var startX = 0f
            private var startY = 0f
            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                when (e.action) {
                    // On touch-down the start point is saved and both the parent and the pager are
                    // blocked until the move direction is known.
                    MotionEvent.ACTION_DOWN -> {
                        startX = e.x;
                        startY = e.y
                        rv.parent.requestDisallowInterceptTouchEvent(true)
                        (parentFragment as? PvListTabFragment)?.setPagerInputEnabled(false)
                    }

                    MotionEvent.ACTION_MOVE -> {
                        val dx = e.x - startX;
                        val dy = e.y - startY
                        // A move stays with the list unless it is clearly horizontal. For example,
                        // dx 50 and dy 25 gives 25 > 20, so the list keeps it; dx 80 and dy 10
                        // gives 10 > 50 false, so the parent may intercept. The pager is
                        // re-enabled only when the first item is not marked.
                        if (Math.abs(dy) > Math.abs(dx) - 30) {
                            rv.parent.requestDisallowInterceptTouchEvent(true)
                            (parentFragment as? PvListTabFragment)?.setPagerInputEnabled(false)
                        } else {
                            rv.parent.requestDisallowInterceptTouchEvent(false)
                            (parentFragment as? PvListTabFragment)?.setPagerInputEnabled(!viewModel.isFirstItemMarked())
                        }
                    }
                }
                // Returning false lets the rows keep receiving clicks and scroll events.
                return false
            }

            override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {}
            override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}
        }
        binding.recyclerView.addOnItemTouchListener(touchListener!!)
        // 创建曝光追踪助手
        @Suppress("UNUSED_ANONYMOUS_PARAMETER")
        scrollHelper = ExposureTracker(
            recyclerView = binding.recyclerView,
            report = { skuId, item ->
                trackRemindMe(skuId)
                // 埋点上报
            }
        )

        // The exposure tracker created above passes each exposed position to trackRemindMe, which
        // resolves it through the view model; the scroll listener is added last.
        initScrollListener()
    }

    /**
     * Pull-down stops exposure tracking and reloads from the start, and pull-up asks for the next
     * page; both go through setPageResumed and share its guard.
     */
    private fun initRefreshLayout() {
        binding.refreshLayout.run {
            // 设置上拉加载更多的底部
            context?.let { setRefreshFooter(PullUpFooter(it)) }
            // 开启越界回弹
            setEnableOverScroll(true)
            // 设置下拉监听器
            setOnRefreshListener {
                scrollHelper?.stopTracking()
                // 这里只需要加载数据
                setPageResumed(isRefresh = true)
            }
            // 设置上拉监听器
            setOnLoadMoreListener {
                // 这里只需要加载数据
                setPageResumed(isRefresh = false)
            }
        }
    }

    private fun observeData() {
        // Collection runs only while the view is resumed, so events emitted while paused are
        // handled after the next resume.
        viewLifecycleOwner.lifecycleScope.launchWhenResumed {
            viewModel.getUiEvents().collectLatest { event ->
                PvLOG.logDebug("PvPreviewPlayListFragment", "observerData: event: $event")
                dispatchEvent(event) // 根据不同状态更新UI
            }
        }
    }

    fun isDateGroupAllSelected(date: String): Boolean {
        return viewModel.isDateSelected(date)
    }

    /**
     * 根据不同状态更新UI
     * @param event PvPreviewState
     */
    private fun dispatchEvent(event: PvPreviewState) {
        // Loading shows the empty view only when nothing is displayed yet, so a reload never hides
        // rows that are already shown.
        when (event) {
            is PvPreviewState.Loading -> showEmptyIfNeeded()
            is PvPreviewState.PvSuccess -> handleContentEvent(event)
            is PvPreviewState.Error -> {
                handleErrorEvent(event)
            }
        }
    }

    private fun handleContentEvent(event: PvPreviewState.PvSuccess) {
        // finishRefresh sits in finally so the refresh or load-more indicator stops even if a
        // handler throws.
        try {
            if (isEmptyResult(event)) {
                handleRefreshResult(event)
            } else {
                handleLoadMoreResult(event)
            }
        } finally {
            finishRefresh()
        }
    }

    /**
     * True only when both the current list and the new page are empty; with 3 rows shown and an
     * empty page, the event still goes to showContent.
     */
    private fun isEmptyResult(event: PvPreviewState.PvSuccess): Boolean {
        return adapter.items.isEmpty() && event.data.isEmpty()
    }

    private fun handleLoadMoreResult(event: PvPreviewState.PvSuccess) {
        showContent(event)
        // A short page that is not the last triggers another request right away, so the list fills
        // up without the user pulling.
        if (shouldLoadMore(event)) {
            setPageResumed(false)
        }
    }

    private fun handleRefreshResult(event: PvPreviewState.PvSuccess) {
        // With nothing to show at all, noMore brings up the go-to-main panel; otherwise the next
        // page is requested.
        if (event.noMore) {
            showError(event)
        } else {
            setPageResumed(false)
        }
    }

    private fun handleErrorEvent(event: PvPreviewState.Error) {
        try {
            // A failure replaces the screen only when no rows exist; with rows shown, a toast
            // appears and the rows stay.
            if (adapter.items.isEmpty()) {
                showError(event)
            } else {
                ToastUtil.showStringRes(StringRes2.loadFailed)
            }
        } finally {
            finishRefresh()
        }
    }

    private fun showEmptyIfNeeded() {
        if (adapter.items.isEmpty()) {
            showEmpty()
        }
    }

    private fun shouldLoadMore(event: PvPreviewState.PvSuccess): Boolean {
        return !event.noMore && event.data.size < 10 // 加载更多的逻辑
    }

    private fun finishRefresh() {
        // Closes whichever indicator is running, load-more or pull-down refresh.
        if (binding.refreshLayout.isLoadingMore) {
            binding.refreshLayout.finishLoadMore()
        } else {
            binding.refreshLayout.finishRefresh()
        }
    }

    /**
     * The panel depends on the state: a success with no data offers a jump to the main tab, and
     * any other state offers a retry that reloads from the start.
     */
    private fun showError(event: PvPreviewState) {
        binding.emptyView.visibility = View.GONE
        binding.errorEmptyView.visibility = View.VISIBLE
        binding.refreshLayout.visibility = View.GONE
        binding.errorEmptyView.apply {
            when (event) {
                //跳首页
                is PvPreviewState.PvSuccess -> {
                    setIcon(DrawableRes2.emptyIcon)
                    setButtonBackground(DrawableRes2.buttonBackground)
                    setTip(LocalizedStrings.getString2(StringRes2.emptyTip))
                    setButtonText(LocalizedStrings.getString2(StringRes2.goMain))
                    setButtonClickListener {
                        PvIMainTabProvider.getProvider()?.jumpToMainTab(
                            context,
                            PvIMainTabProvider.PvTab.Main.index
                        )
                    }
                }
                //重新加载数据
                else -> {
                    setIcon(DrawableRes2.errorIcon)
                    setButtonBackground(DrawableRes2.buttonBackground)
                    setTip(LocalizedStrings.getString2(StringRes2.loadFailed))
                    setButtonText(LocalizedStrings.getString2(StringRes2.retry))
                    setButtonClickListener {
                        setPageResumed(true)
                    }
                }
            }
        }

        // 错误时不可编辑
        editCallback?.invoke(EditAction.PvUpdateEditEnterVisible(false))
        // Without content there is nothing to edit, so the edit entry is hidden and the host is
        // told to leave edit mode.
        editCallback?.invoke(EditAction.PvExitEditMode())
    }

    private fun showEmpty() {
        binding.emptyView.visibility = View.VISIBLE
        binding.refreshLayout.visibility = View.GONE
        binding.errorEmptyView.visibility = View.GONE
    }

    private fun showContent(data: PvPreviewState.PvSuccess) {
        binding.emptyView.visibility = View.GONE
        binding.errorEmptyView.visibility = View.GONE
        binding.refreshLayout.visibility = View.VISIBLE
        // Passing noMore here stops further pull-up loads once the last page has arrived.
        binding.refreshLayout.setNoMoreData(data.noMore)
        // 设置数据
        adapter.setDataRange(
            data.changeIndex.first,
            data.changeIndex.second,
            data.data
        )
        // The edit entry reappears once content is shown, including after an earlier error hid it.
        editCallback?.invoke(EditAction.PvUpdateEditEnterVisible(true))
        // 首次加载或手动刷新时滚动到顶部
        if (data.isRefresh) {
            // Only refresh events jump back to the top; appended pages keep the current scroll
            // position.
            binding.recyclerView.scrollToPosition(0)
        }
        // 内容变化后更新曝光追踪helper
        scrollHelper?.startTracking()
    }

    /**
     * 按钮点击：上报埋点，未预约时移除该短剧
     */
    private fun onButtonClick(index: Int, item: PvPreviewPlayListBean) {
        trackItemClick(item)
        // Only unreserved items with a non-null id are removed; reserved items are just tracked.
        if (!item.ixdaTra.isReserved()) {
            val id = item.ixdaTra.ixdaTraId
            if (id != null) {
                removeSeriesOrDetail(id)
            }
        }
    }
    /**
     * 单点删除
     * 更新ui
     */
    private fun removeSeriesOrDetail(lordeRexId: String) {
        // The detail dialog is dismissed only while this fragment is resumed; the list then
        // updates through the view model's next UI event, not directly here.
        if (isResumed) {
            val dialog = PvPreviewPlayDetailDialog
            if (dialog.isShowing()) {
                dialog.dismissDialog()
            }
        }
        viewModel.removeItemByShortId(lordeRexId)
    }

    /**
     * Builds a new object on each call, so callers can add their own keys without affecting
     * others; putIfAbsent keeps any key that is already set.
     */
    private fun baseParams(): JSONObject {
        val json = JSONObject()
        json.putIfAbsent("bar_tab", "List")
        json.putIfAbsent("top_tab", "Reserved")
        return json
    }

    private fun onItemClick(index: Int, item: PvPreviewPlayListBean) {
        // In edit mode a tap changes the selection shown in the edit bar; outside it, the tap is
        // only reported.
        if (item.isEditMode) {
            updateDate(item.dateGroup)
            notifyEditCallback()
        } else {
            trackItemClick(item)
        }
    }

    private fun trackItemClick(item: PvPreviewPlayListBean) {
        val json = baseParams()
        json.putIfAbsent("position", "remindme")
        json.putIfAbsent("duanju_name", item.ixdaTra.ixdaTraName)
        json.putIfAbsent("duanju_id", item.ixdaTra.ixdaTraId)
        // The label is Watch once the remaining time is up and Reserved before that.
        json.putIfAbsent("content", if (item.ixdaTra.isRemainingTimeUp()) "Watch" else "Reserved")
        getViewTrack().trackWithFlags(
            "click_duanjulist_content",
            json
        )
    }

    private fun trackRemindMe(index: Int) {
        // A position with no video, for example after a removal, reports nothing.
        val item = viewModel.getVideoAt(index)
        item?.let {
            val json = baseParams()
            json.putIfAbsent("position", "remindme")
            json.putIfAbsent("bar_tab", "List")
            json.putIfAbsent("duanju_name", it.ixdaTraName)
            json.putIfAbsent("duanju_id", it.ixdaTraId)
            json.putIfAbsent("content", if (it.isRemainingTimeUp()) "Watch" else "Reserved")
            getViewTrack().trackWithFlags("get_duanjulist_content", json)
        }
    }

    override fun getDisplayName(): String {
        return "duanjulist"
    }

    override fun getDisplayType(): String {
        return "短剧列表页"
    }

    /**
     * Entering edit mode selects all items in the view model, turns off refresh and load-more,
     * clears the no-more flag, redraws every row, and pauses exposure reporting until
     * exitEditMode.
     */
    override fun enterEditMode() {
        if (!isAdded) return
        val json = baseParams()
        json.putIfAbsent("position", "编辑")
        json.putIfAbsent("content", "编辑")
        getViewTrack().trackWithFlags(
            "click_duanjulist_content",
            json
        )
        viewModel.selectAll()
        // 编辑模式下禁用下拉加载功能
        binding.refreshLayout.apply {
            setEnableRefresh(false)
            setEnableLoadMore(false)
            resetNoMoreData()
        }
        adapter.notifyDataSetChanged()
        // 暂停曝光追踪
        scrollHelper?.setSuspended(true)
    }

    /**
     * Selection lives in the view model; the redraw and the edit-bar update then show it.
     */
    override fun setSelectAll(isSelected: Boolean) {
        if (!isAdded) return
        viewModel.setAllSelected(isSelected)
        adapter.notifyDataSetChanged()
        notifyEditCallback()
    }

    /**
     * After deleting, the host is asked to leave edit mode; the list refresh itself arrives
     * through the view model's UI events.
     */
    override fun deleteSelected() {
        if (!isAdded) return
        viewModel.deleteVideos()
        editCallback?.invoke(EditAction.PvExitEditMode())
    }

    /**
     * Undoes enterEditMode: it clears the selection, turns refresh and load-more back on, redraws
     * the rows and resumes exposure reporting.
     */
    override fun exitEditMode() {
        if (!isAdded) return
        // 恢复编辑状态
        viewModel.deselectAll()
        binding.refreshLayout.apply {
            setEnableRefresh(true)
            setEnableLoadMore(true)
        }
        adapter.notifyDataSetChanged()
        // 恢复曝光追踪
        scrollHelper?.setSuspended(false)
    }

    /**
     * This is the single path for all loads (resume, pull-down, pull-up, retry, auto-fill); a
     * marked first item blocks all of them, and nothing happens before the fragment is attached.
     */
    override fun setPageResumed(isRefresh: Boolean) {
        if (!isAdded) return
        if (!viewModel.isFirstItemMarked()) {
            viewModel.getPreviewList(isRefresh)
        }
    }

    /**
     * Toggles the whole date group in the view model; the full redraw lets each row re-check
     * isDateGroupAllSelected.
     */
    fun onDateCheckClick(date: String) {
        viewModel.toggleDateSelection(date)
        adapter.notifyDataSetChanged()
        notifyEditCallback()
    }

    private fun updateDate(data: String) {

    }

    /**
     * Assigned in onCreateView; any use before the view is inflated throws.
     */
    private lateinit var binding: PvPreviewPlayListBinding

}
