/*
 * Shows the user's watch-history list of series in a pull-to-load list, with an edit mode for bulk
 * selection and deletion. PvCollectViewModel does the loading and deleting, and its LiveData
 * drives the screen: items go to onDataLoaded and the adapter, hasMore sets the footer, and
 * deleteFinished leaves edit mode. Edit mode hides the list content, pauses exposure tracking and
 * attaches a PvEditView overlay to the top activity's content frame. exitEditMode undoes each of
 * these steps. Clicks, collect taps, item exposure and page entry are reported through
 * getViewTrack().
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.fragment

import app.ixdatra.adapter.LinearSpacingDecoration
import app.ixdatra.adapter.LordeRexAdapter
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.core.view.isGone
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import binding.DeviceInfo
import app.request.CollectItem
import com.gyf.immersionbar.ImmersionBar
import com.torbedor.read.welriria.business.base.PvFragmentBase
import com.torbedor.read.welriria.main.api.provider.PvIMainTabProvider
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.view.PvEditView
import com.torbedor.read.welriria.ixdatra.feed.impl.viewmodel.PvCollectViewModel
import app.ActivityStack
import app.DimensionUtil
import app.density.ViewUtils
import id.ExposureTracker
import feed.BackPressListener
import app.libbase.SoldaTiaUtils
import org.json.JSONObject
import app.refresh.view.PullUpFooterLite
import app.unlock.stat.LocalizedStrings
import app.theme.DrawableRes2
import app.theme.PvDimenRes
import app.theme.StringRes2
import app.track.TrackInfo
import app.track.putIfAbsent
import app.track.trackWithFlags
import typeadapter.EpisodeAdapter

/**
 * Description: 收藏历史
 */
@Deprecated(message = "已弃用")
class PvHistoryFragment : PvFragmentBase(), BackPressListener, TrackInfo {

    /**
     * Inflated in onCreateView, so it must not be read before that callback runs.
     */
    private lateinit var viewBinding: DeviceInfo
    private val adapter by lazy {
        EpisodeAdapter()
    }
    private val viewModel by lazy {
        ViewModelProvider(this)[PvCollectViewModel::class.java]
    }
    /**
     * Lets onDataLoaded know whether to finish a load-more or a refresh on the refresh layout,
     * since both are answered by the same collectItems update.
     */
    private var isLoadMore = false
    /**
     * Null until initRecyclerView runs; it is suspended while edit mode is active.
     */
    private var exposureHelper: ExposureTracker? = null

    /**
     * In edit mode this holds the entire current list, not only the checked rows; it is handed as
     * a whole to deleteHistory and cleared on exit.
     */
    private val selectedItems = mutableListOf<CollectItem>()
    /**
     * Series id of the last row tapped outside edit mode; it stays empty until a row is tapped and
     * is passed to updateSeries in onResume.
     */
    private var seriesId: String = ""
    /**
     * Created once in initEditView; it has a parent only while edit mode is active.
     */
    private var editView: PvEditView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ImmersionBar.with(this)
            .fullScreen(false)
            .transparentStatusBar()
            .navigationBarColorInt(Color.BLACK)
            .navigationBarDarkIcon(false)
            .statusBarDarkFont(false)
            .init()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        viewBinding = DeviceInfo.inflate(inflater, container, false)
        return viewBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Pads the root below the status bar, then sets the error view's top margin to the toolbar
        // height minus the status bar height, e.g. 150px − 60px = 90px.
        viewBinding.root.setPadding(0, DimensionUtil.getStatusBarHeight(), 0, 0)
        (viewBinding.errorView.layoutParams as? RelativeLayout.LayoutParams)?.let { params ->
            params.topMargin =
                (resources.getDimension(PvDimenRes.TOOLBAR_HEIGHT) - DimensionUtil.getStatusBarHeight())
                    .toInt()
            viewBinding.errorView.layoutParams = params
        }
        // Order matters: the edit view and exposure tracker must exist, and the observers must be
        // registered, before the first load is requested.
        initEditView()
        initRefresh()
        initRecyclerView()
        observeViewModel()
        bindClickListeners()
        loadData(isRefresh = true)
    }

    private fun bindClickListeners() {
        viewBinding.backButton.setOnClickListener { requireActivity().finish() }
        // Edit mode is refused while a refresh or load-more is still running, so the list cannot
        // change under the selection.
        viewBinding.editButton.setOnClickListener {
            if (!viewBinding.refreshLayout.isRefreshing && !viewBinding.refreshLayout.isLoadingMore
            ) {
                enterEditMode()
            }
        }
    }

    private fun observeViewModel() {
        // Each list update hides the initial loading view before the data is handled.
        viewModel.collectItems.observe(viewLifecycleOwner) {
            viewBinding.loadingView.isVisible = false
            onDataLoaded(it)
        }
        viewModel.deleteFinished.observe(viewLifecycleOwner) {
            exitEditMode()
        }
        viewModel.hasMore.observe(viewLifecycleOwner) {
            viewBinding.refreshLayout.setNoMoreData(!it)
            // With no more data, the footer is offset by 15dp so the no-more-data footer shows;
            // otherwise the offset is 0.
            val refreshOffset = if (it) 0f else ViewUtils.dpFloatToPx(15)
            viewBinding.refreshLayout.setFooterOffset(refreshOffset)
        }
    }

    /**
     * Reverses enterEditMode. It is also called from showErrorState, so it must tolerate running
     * when edit mode is not active.
     */
    private fun exitEditMode() {
        exposureHelper?.setSuspended(false)
        viewBinding.refreshLayout.setEnableRefresh(false)
        viewBinding.refreshLayout.setEnableLoadMore(true)
        viewBinding.contentLayout.isInvisible = false
        // Clears both flags on every item so that a later edit session starts unchecked.
        viewModel.collectItems.value?.let { list ->
            list.forEach {
                it.isSelected = false
                it.isExposed = false
            }
            updateAdapter(list)
        }
        selectedItems.clear()
        editView?.let { contentContainer?.removeView(it) }
        viewBinding.editBar.isVisible = false
    }

    private fun enterEditMode() {
        getViewTrack().trackWithFlags(
            "click_history_content",
            JSONObject().putIfAbsent("position", "编辑")
                .putIfAbsent("content", "编辑")
        )
        exposureHelper?.setSuspended(true)
        viewBinding.refreshLayout.setEnableRefresh(false)
        viewBinding.refreshLayout.setEnableLoadMore(false)
        // Invisible rather than gone, so the content keeps its layout space under the overlay.
        viewBinding.contentLayout.isInvisible = true
        viewModel.collectItems.value?.let { list ->
            list.forEach { it.isSelected = true }
            selectedItems.clear()
            selectedItems.addAll(list)
            updateAdapter(list)
        }
        editView?.also {
            // The parent check keeps the overlay from being added twice if edit mode is entered
            // again while it is still attached.
            if (it.parent == null) {
                contentContainer?.apply { addView(it, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)) }
            }
        }
        viewBinding.editBar.isVisible = true
    }

    /**
     * Outside edit mode a tap records seriesId and reports the click. In edit mode it refreshes
     * the overlay from isExposed, e.g. 2 of 3 flagged gives select-all off and a count of 2.
     */
    private fun createItemClickHandler(): (CollectItem) -> Unit {
        return { item ->
            if (!item.isSelected) {
                seriesId = item.series?.seriesId ?: ""
                getViewTrack().trackWithFlags(
                    "click_history_content",
                    JSONObject().putIfAbsent("position", "短剧")
                        .putIfAbsent("duanju_id", item.series?.seriesId ?: "")
                        .putIfAbsent("duanju_name", item.series?.seriesName ?: "")
                        .putIfAbsent("is_collectstatus", item.series?.collectStatus?.isStatus)
                )
            } else {
                editView?.setSelectAll(selectedItems.all { it.isExposed })
                editView?.updateSelectCount(selectedItems.filter { it.isExposed }.size)
            }
        }
    }

    /**
     * The reported content label comes from the collect status at the time of the tap, before
     * doCollect runs.
     */
    private val collectAction: (CollectItem) -> Unit = {
        getViewTrack().trackWithFlags(
            "click_history_content",
            JSONObject().putIfAbsent("position", "收藏")
                .putIfAbsent("duanju_id", it.series?.seriesId ?: "")
                .putIfAbsent("duanju_name", it.series?.seriesName ?: "")
                .putIfAbsent(
                    "content",
                    if (true == it.series?.collectStatus?.isStatus) {
                        "取消收藏"
                    } else {
                        "收藏"
                    }
                )
        )
        viewModel.doCollect(it)
    }

    /**
     * Finishes whichever loading gesture started the request. After a refresh, pull-to-refresh is
     * turned off and exposure tracking is started.
     */
    private fun onDataLoaded(shortPlays: List<CollectItem>) {
        if (isLoadMore) {
            viewBinding.refreshLayout.finishLoadMore()
            isLoadMore = false
        } else {
            viewBinding.refreshLayout.finishRefresh()
            viewBinding.refreshLayout.setEnableRefresh(false)
            exposureHelper?.startTracking()
        }
        // An empty page with hasMore true shows the error or empty state and skips the adapter.
        // With hasMore false it requests a refresh again and shows the empty list.
        if (shortPlays.isEmpty()) {
            if (viewModel.hasMore.value == true) {
                viewBinding.editButton.isGone = true
                val isNetworkAvailable = context?.let { SoldaTiaUtils.isNetworkAvailable(it) }
                showErrorState(isNetworkAvailable)
                return
            } else {
                viewModel.getHistoryVideos(true)
            }
        } else {
            viewBinding.editButton.isVisible = true
        }
        updateAdapter(shortPlays)
    }

    private fun initEditView() {
        // Builds the overlay only when none exists yet. Select-all applies the checked value to
        // every item in selectedItems and updates the count from it.
        editView ?: PvEditView(viewBinding.root.context).apply {
            setListeners(
                pvSelectAll = { checked ->
                    selectedItems.forEach {
                        it.isSelected = true
                        it.isExposed = checked
                    }
                    updateAdapter(selectedItems)
                    updateSelectCount(selectedItems.count { it.isExposed })
                },
                cancel = { exitEditMode() },
                delete = { deleteSelected() }
            )
        }.also {
            editView = it
        }
    }

    private fun deleteSelected() {
        viewModel.deleteHistory(selectedItems)
    }

    private fun loadData(isRefresh: Boolean) {
        viewModel.getHistoryVideos(isRefresh)
    }

    /**
     * Both listeners set isLoadMore before loading, so onDataLoaded can tell which gesture to
     * finish.
     */
    private fun initRefresh() {
        viewBinding.refreshLayout.run {
            context?.let { setRefreshFooter(PullUpFooterLite(it)) }
            setEnableAutoLoadMore(true)
            setOnRefreshListener {
                isLoadMore = false
                loadData(isRefresh = true)
            }
            setOnLoadMoreListener {
                isLoadMore = true
                loadData(isRefresh = false)
            }
        }
    }

    private fun initRecyclerView() {
        // All rows are CollectItem and resolve to a single delegate, which receives the click
        // handler and the collect action.
        adapter.registerType(CollectItem::class.java)
            .withDelegate(LordeRexAdapter(createItemClickHandler(), collectAction))
            .withTypeResolver { _, _ -> LordeRexAdapter::class }
        viewBinding.recyclerView.apply {
            layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            addItemDecoration(
                LinearSpacingDecoration(
                    ViewUtils.dpFloatToPx(16).toInt(),
                    0
                )
            )
            adapter = this@PvHistoryFragment.adapter
        }
        // Reports a row once at least half of it is visible. The position is looked up in the
        // current LiveData list, and out-of-range or null data is ignored.
        exposureHelper = ExposureTracker(
            viewBinding.recyclerView,
            percent = 0.5f,
            report = ExposureTracker.ExposureListener { position, _ ->
                val data = viewModel.collectItems.value ?: return@ExposureListener
                data.getOrNull(position)?.also {
                    getViewTrack().trackWithFlags(
                        "get_history_content",
                        JSONObject().putIfAbsent("position", "短剧")
                            .putIfAbsent("duanju_id", it.series?.seriesId ?: "")
                            .putIfAbsent("duanju_name", it.series?.seriesName ?: "")
                            .putIfAbsent("is_collectstatus", it.series?.collectStatus?.isStatus)
                    )
                }
            }
        )
    }

    /**
     * A null network state, which happens when the context is gone, is treated like no network.
     * Both branches hide the refresh layout and leave edit mode.
     */
    private fun showErrorState(isNetworkAvailable: Boolean?) {
        viewBinding.errorView.apply {
            if (isNetworkAvailable == true) {
                setIcon(DrawableRes2.EMPTY_ICON)
                setButtonBackground(DrawableRes2.BUTTON_BACKGROUND)
                setTip(LocalizedStrings.getString2(StringRes2.EMPTY_TIP))
                setButtonText(LocalizedStrings.getString2(StringRes2.EMPTY_ACTION))
                setButtonClickListener {
                    // With a network available the list is simply empty, so the button jumps to
                    // the main tab.
                    PvIMainTabProvider.getProvider()?.jumpToMainTab(
                        context,
                        PvIMainTabProvider.PvTab.Main.index
                    )
                }
            } else {
                setIcon(DrawableRes2.NETWORK_ERROR_ICON)
                setButtonBackground(DrawableRes2.BUTTON_BACKGROUND)
                setTip(LocalizedStrings.getString2(StringRes2.NETWORK_ERROR_TIP))
                setButtonText(LocalizedStrings.getString2(StringRes2.RETRY_ACTION))
                setButtonClickListener {
                    // Retry restores the list and loading views, then requests a fresh first page.
                    this@apply.isGone = true
                    viewBinding.refreshLayout.isVisible = true
                    viewBinding.loadingView.isInvisible = false
                    isLoadMore = false
                    loadData(isRefresh = true)
                }
            }
            isVisible = true
        }
        viewBinding.refreshLayout.isVisible = false
        exitEditMode()
    }

    /**
     * Returns true to consume the back press only when it was used to leave edit mode.
     */
    override fun onBackPressed(): Boolean {
        // The edit bar is only attached to the window while in edit mode
        if (editView?.parent != null) {
            exitEditMode()
            return true
        }
        return false
    }

    /**
     * Resolved again on each access from whatever activity is on top, and null when there is none.
     */
    private val contentContainer: ViewGroup?
        get() = ActivityStack.getInstance()
            .topActivity
            ?.findViewById(android.R.id.content)

    private fun updateAdapter(data: List<CollectItem>) {
        // Rebinds the whole list, because the selection flags change on many items at once.
        adapter.setItems(data)
        adapter.notifyDataSetChanged()
    }

    override fun onPause() {
        super.onPause()
        // Tracking stops while paused and restarts in onResume, so rows are not reported while the
        // page is hidden.
        exposureHelper?.stopTracking()
    }

    override fun onResume() {
        super.onResume()
        // Passes the last tapped series id so the view model can update that entry when the user
        // returns from it.
        viewModel.updateSeries(seriesId)
        getViewTrack().trackWithFlags(
            "enter_history_page",
            JSONObject()
        )
        exposureHelper?.startTracking()
    }

    /**
     * Name and type identify this page in the tracking events it sends.
     */
    override fun getDisplayName() = "history"

    override fun getDisplayType() = "历史记录页"

}
