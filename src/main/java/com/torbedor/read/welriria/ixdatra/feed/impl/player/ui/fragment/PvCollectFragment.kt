/*
 * Shows the user's collected series in a three-column grid with pull-to-refresh, paging, an empty
 * or network-error state, an edit mode for batch deletion, and analytics events. setPageResumed
 * asks PvCollectViewModel for a page, and the collectItems observer passes each result to
 * updateList. updateList fills the adapter, ends the refresh or load-more animation, and keeps
 * requesting pages until at least twelve items are shown or no more data is reported. In edit
 * mode, selectedItems holds the editable items, deleteSelected sends them to the view model, and
 * deleteFinished tells the shared editCallback to leave edit mode. The destroyed flag makes calls
 * that arrive after onDestroyView do nothing, and loadingMore records whether the pending request
 * appends a page or replaces the list.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.ixdatra.adapter.GridSpacingDecoration
import app.ixdatra.adapter.LordeRexItemAdapter
import com.torbedor.read.welriria.business.base.PvFragmentBase
import com.torbedor.read.welriria.business.base.fix.PvSafeGridLayoutManager
import com.torbedor.read.welriria.main.api.provider.PvIMainTabProvider
import com.torbedor.read.welriria.main.api.provider.PvIMainTabProvider.PvTab
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.view.PvErrorEmptyView
import com.torbedor.read.welriria.ixdatra.feed.impl.viewmodel.PvCollectViewModel
import app.ui.binding.FragmentPvCollectBinding
import app.density.ViewUtils
import app.ixdatra.ui.PvEditableFragment
import id.ExposureTracker
import app.refresh.view.PullUpFooter
import app.unlock.stat.LocalizedStrings
import listadapter.EpisodeAdapter
import app.request.CollectItem
import app.libbase.isNetworkAvailable
import operation.tab.OperationManager
import operation.tab.TabAction
import org.json.JSONObject
import app.service.PlayerProvider
import refresh.PvRefreshLayout
import app.theme.DrawableRes2
import app.theme.PvDimenRes
import app.theme.StringRes2
import app.DimensionUtil
import app.track.TrackInfo
import app.track.putIfAbsent
import app.track.trackWithFlags
import kotlin.math.abs

open class PvCollectFragment : PvFragmentBase(), PvEditableFragment, TrackInfo {

    /**
     * Assigned in onCreateView, so it must not be read before that call.
     */
    private lateinit var binding: FragmentPvCollectBinding

    private val adapter: EpisodeAdapter by lazy { createAdapter() }
    private val viewModel: PvCollectViewModel by lazy { createViewModel() }
    /**
     * True while the pending request is a next-page load. updateList reads it to choose
     * finishLoadMore or finishRefresh, and scrollToTop reads it to skip the jump to the top.
     */
    private var loadingMore = false

    /**
     * Created in setupRecyclerView and set to null in releaseResources, so it is null between
     * onDestroyView and the next onViewCreated.
     */
    private var exposureHelper: ExposureTracker? = null

    companion object {
        /**
         * Held in the companion, so it is shared by every instance. A later newInstance replaces
         * it, and onDestroy sets it to null for all of them.
         */
        private var editCallback: ((EditAction) -> Unit)? = null

        /**
         * Stores the callback before the instance exists, so every live instance reports to the
         * callback passed most recently.
         */
        fun newInstance(editCallback: (EditAction) -> Unit): PvCollectFragment {
            this.editCallback = editCallback
            return PvCollectFragment()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentPvCollectBinding.inflate(inflater, container, false)
        return binding.root
    }

    private var touchListener: RecyclerView.OnItemTouchListener? = null
    /**
     * Set in onDestroyView and cleared in onViewCreated. Most methods return early while it is
     * true, because binding then belongs to a view that is gone.
     */
    private var destroyed = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Reset because the fragment can create a new view after onDestroyView has set the flag.
        destroyed = false
        binding.pvErrorEmptyView.run {
            val params = layoutParams as? RelativeLayout.LayoutParams
            if (params != null) {
                val titleHeight = this@PvCollectFragment.resources.getDimension(PvDimenRes.titleBarHeight)
                // The top margin is the title bar height minus the status bar height. For example,
                // 56 px minus 24 px gives a 32 px offset below the title bar.
                params.topMargin = (titleHeight - DimensionUtil.getStatusBarHeight()).toInt()
                layoutParams = params
            }
        }
        setupRefreshLayout()
        setupRecyclerView()
        observeViewModel()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Set before releasing anything, so delayed posts and observers that run later see it and
        // return.
        destroyed = true
        releaseResources()
        // The listener captures this fragment, so it is detached here and recreated by the next
        // setupRecyclerView.
        touchListener?.run {
            binding.pvRecyclerView.removeOnItemTouchListener(this)
            touchListener = null
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the shared callback for every instance, not only this one.
        editCallback = null
    }

    override fun onResume() {
        super.onResume()
        val currentFragment = getViewTrack()
        val eventParams = createTrackParams()
        val pvTabProvider = PvIMainTabProvider.getProvider()
        val trackParams = pvTabProvider?.getCurTabIndexBundle(PvTab.MainCollect.index)
        // A push entry copies the push position and id into the page-enter event. A banner entry
        // adds only its scene. Any other entry sends the base parameters.
        if (trackParams != null && trackParams.getString("scene_type") == "push") {
            eventParams.putIfAbsent("scene", "push")
            eventParams.putIfAbsent("position_number", trackParams.getString("position_number"))
            eventParams.putIfAbsent("push_id", trackParams.getString("push_id"))
        } else {
            if (trackParams != null && trackParams.getString("scene_type") == "hengfu") {
                eventParams.putIfAbsent("scene", "hengfu")
            }
        }
        currentFragment.trackWithFlags("enter_duanjulist_page", eventParams)
        // An empty selection means the page is not in edit mode, so the empty view is hidden and
        // the first page is fetched again.
        if (selectedItems.isEmpty()) {
            binding.pvErrorEmptyView.visibility = View.GONE
            binding.pvRefreshLayout.visibility = View.VISIBLE
            loadingMore = false
            setPageResumed(true)
        } else {
            val pvTabProvider = PvIMainTabProvider.getProvider()
            // In edit mode the list is reloaded only when the tab bundle carries autoCollectId.
            // The parent fragment then hides its edit bar first.
            if (pvTabProvider?.getCurTabIndexBundle(PvTab.MainCollect.index, false)?.containsKey("autoCollectId") == true) {
                (this.parentFragment as PvListTabFragment).hideEditView()
                setPageResumed(true)
            }
        }
    }

    override fun onPause() {
        super.onPause()
        exposureHelper?.stopTracking()
    }

    override fun setPageResumed(isRefresh: Boolean) {
        if (destroyed) return
        // The spinner appears only when no items have loaded yet, so a refresh over an existing
        // list leaves the list in view.
        binding.pvProgressBar.isVisible = viewModel.collectItems.value.isNullOrEmpty()
        viewModel.getCollectVideos(isRefresh)
    }

    override fun exitEditMode() {
        if (destroyed) return
        exposureHelper?.setSuspended(false)
        binding.pvRefreshLayout.run {
            setEnableRefresh(true)
            setEnableLoadMore(true)
        }
        // Clears the selection and delete marks on every item, including the trailing entry, and
        // then shows the full list again.
        viewModel.collectItems.value?.run {
            forEach {
                it.isSelected = false
                it.isExposed = false
            }
            refreshAdapter(this)
        }
        // An empty selectedItems is what other methods read as "not editing".
        selectedItems.clear()
    }

    override fun enterEditMode() {
        if (destroyed) return
        val currentFragment = getViewTrack()
        val eventParams = createTrackParams()
        eventParams.putIfAbsent("position", "编辑")
        eventParams.putIfAbsent("content", "编辑")
        currentFragment.trackWithFlags("click_duanjulist_content", eventParams)
        exposureHelper?.setSuspended(true)
        binding.pvRefreshLayout.run {
            setEnableRefresh(false)
            setEnableLoadMore(false)
        }
        viewModel.collectItems.value?.run {
            // The trailing "add" entry is not editable
            val list = if (lastOrNull()?.isClicked == true) {
                // onEach changes the items in place and returns the same list, so selectedItems
                // and the adapter share those item objects.
                dropLast(1).onEach { it.isSelected = true }.run {
                    selectedItems.clear()
                    selectedItems += this
                    this
                }
            } else {
                onEach { it.isSelected = true }.run {
                    selectedItems.clear()
                    selectedItems += this
                    this
                }
            }
            // The adapter receives the list without the trailing entry, so that entry is hidden
            // while editing.
            refreshAdapter(list)
        }
    }

    override fun deleteSelected() {
        if (destroyed) return
        // The view model receives the whole selectedItems list, and its deleteFinished signal ends
        // edit mode.
        viewModel.deleteCollect(selectedItems)
    }

    override fun setSelectAll(isSelected: Boolean) {
        // isSelected stays true for every item, and only isExposed follows the argument. isExposed
        // is the flag that is counted as "marked for deletion".
        selectedItems.forEach {
            it.isSelected = true
            it.isExposed = isSelected
        }
        refreshAdapter(selectedItems)
        // Reports how many items are now marked. This is the full selection size after a
        // select-all and zero after a clear.
        editCallback?.invoke(EditAction.PvUpdateDeleteUI(selectedItems.count { it.isExposed }))
    }

    private fun createViewModel(): PvCollectViewModel = ViewModelProvider(this)[PvCollectViewModel::class.java]

    private fun createAdapter(): EpisodeAdapter = EpisodeAdapter()

    private fun observeViewModel() {
        // Each new item list hides the spinner and goes through updateList. The observer is tied
        // to the view's lifecycle, so it stops with the view.
        viewModel.collectItems.observe(viewLifecycleOwner) {
            if (!destroyed) {
                binding.pvProgressBar.isVisible = false
                updateList(it)
            }
        }
        viewModel.deleteFinished.observe(viewLifecycleOwner) {
            if (!destroyed) {
                editCallback?.invoke(EditAction.PvExitEditMode())
            }
        }
        viewModel.hasMore.observe(viewLifecycleOwner) {
            if (!destroyed) {
                // The value is used as a no-more-data flag. When it is true, the footer shows no
                // more data and its offset is 0. When it is false, the offset is 15 dp.
                binding.pvRefreshLayout.setNoMoreData(it)
                binding.pvRefreshLayout.setFooterOffset(if (it) 0f else ViewUtils.dpToPx(15))
            }
        }
    }

    private fun updateList(shortPlays: List<CollectItem>) {
        if (destroyed) return
        // A missing value counts as false, meaning more pages may still follow.
        val noMore = viewModel.hasMore.value ?: false
        // Only treated as empty once every page has been loaded
        val isEmpty = shortPlays.isEmpty() && noMore
        editCallback?.invoke(EditAction.PvUpdateEditEnterVisible(!isEmpty))
        val wasLoadingMore = loadingMore
        loadingMore = false
        // A load-more result only ends the footer animation. A refresh result can also switch to
        // the empty state or restart exposure tracking.
        if (wasLoadingMore) {
            binding.pvRefreshLayout.finishLoadMore()
        } else {
            binding.pvRefreshLayout.finishRefresh()
            if (isEmpty) {
                val isNetworkAvailable = context?.isNetworkAvailable() ?: false
                showEmptyState(isNetworkAvailable)
                // Returning here leaves the adapter unchanged, because the list view is hidden.
                return
            }
            exposureHelper?.startTracking()
        }
        adapter.items = shortPlays
        adapter.notifyDataSetChanged()
        // The scroll waits 10 ms for the new layout. scrollToTop checks loadingMore again because
        // the follow-up load below may have started by then.
        binding.pvRecyclerView.postDelayed({ if (!wasLoadingMore) scrollToTop() }, 10L)
        // Keep loading until the first screen is filled
        if (!noMore && adapter.items.size < 12) {
            if (adapter.items.isEmpty()) {
                binding.pvProgressBar.isVisible = true
            }
            loadingMore = true
            viewModel.getCollectVideos(false)
        }
    }

    private fun scrollToTop() {
        if (!loadingMore) binding.pvRecyclerView.scrollToPosition(0)
    }

    private fun setupRecyclerView() {
        // Every CollectItem row is drawn by LordeRexItemAdapter, whose click callback leads to
        // onItemAction.
        adapter.register(CollectItem::class.java)
            .withDelegates(LordeRexItemAdapter { onItemAction(it) })
            .withLinker { _, _ -> LordeRexItemAdapter::class }
        with(binding.pvRecyclerView) {
            // Three columns in a vertical list.
            layoutManager = PvSafeGridLayoutManager(context, 3, RecyclerView.VERTICAL, false)
            // Both values are converted from dp to pixels before they reach the spacing
            // decoration.
            val mSpanCount = ViewUtils.dpToPx(16).toInt()
            val mSpacing = ViewUtils.dpToPx(8).toInt()
            addItemDecoration(GridSpacingDecoration(mSpanCount, mSpacing))
            adapter = this@PvCollectFragment.adapter
            // Passes 0.5 as the visibility fraction. Each reported position goes to onItemShown.
            exposureHelper = ExposureTracker(this, 0.5f) { position, _ -> onItemShown(position) }
            setupScrollListener()
        }
        // Settles whether a drag scrolls the list or the parent pager.
        touchListener = object : RecyclerView.OnItemTouchListener {
            private var lastX = 0f
            private var lastY = 0f
            override fun onInterceptTouchEvent(
                rv: RecyclerView,
                e: MotionEvent
            ): Boolean {
                when (e.action) {
                    MotionEvent.ACTION_DOWN -> {
                        lastX = e.x
                        lastY = e.y
                        // On touch down the list claims the gesture and the parent pager stops
                        // taking input until a move decides otherwise.
                        rv.parent.requestDisallowInterceptTouchEvent(true)
                        (parentFragment as? PvListTabFragment)?.setPagerInputEnabled(false)
                    }
                    MotionEvent.ACTION_MOVE -> {
                        val dx = e.x - lastX
                        val dy = e.y - lastY
                        val absDx = abs(dx)
                        val absDy = abs(dy)
                        // Mostly vertical moves stay with the list, horizontal ones go to the pager
                        if (absDy > absDx - 30) {
                            rv.parent.requestDisallowInterceptTouchEvent(true)
                            (parentFragment as? PvListTabFragment)?.setPagerInputEnabled(false)
                        } else {
                            rv.parent.requestDisallowInterceptTouchEvent(false)
                            (parentFragment as? PvListTabFragment)?.setPagerInputEnabled(selectedItems.isEmpty())
                        }
                    }
                    else -> {}
                }
                // Never intercepts, so the RecyclerView still handles every event itself.
                return false
            }

            override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) = Unit

            override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) = Unit
        }
        binding.pvRecyclerView.addOnItemTouchListener(touchListener!!)
    }

    /**
     * Open so that a subclass can replace the scroll handling.
     */
    open fun setupScrollListener() {
        binding.pvRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(pvRecyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(pvRecyclerView, newState)
                // Scroll changes are ignored while editing or after the view is destroyed.
                if (destroyed || selectedItems.isNotEmpty()) {
                    return
                }
                when (newState) {
                    RecyclerView.SCROLL_STATE_DRAGGING -> {
                        // Starting a drag collapses the floating operation element for the collect
                        // tab.
                        OperationManager.Manager?.dispatchAction(
                            TabAction.PvPackUpAction(PvTab.MainCollect.index)
                        )
                    }

                    RecyclerView.SCROLL_STATE_IDLE -> {
                        // When scrolling stops, the floating element is told to expand after a
                        // delay.
                        OperationManager.Manager?.delayExpandFloatOperationStatus(index = PvTab.MainCollect.index)
                    }
                }
            }
        })
    }

    private fun onItemShown(position: Int) {
        if (destroyed) return
        // The position indexes the view model's list, and any position outside it is ignored.
        val item = viewModel.collectItems.value?.getOrNull(position) ?: return
        // The trailing add entry sends no content exposure event.
        if (item.isClicked) return
        val currentFragment = getViewTrack()
        val reportParams = createTrackParams()
        reportParams.putIfAbsent("position", "短剧")
        reportParams.putIfAbsent("bar_tab", "List")
        item.fillParams(reportParams)
        currentFragment.trackWithFlags("get_duanjulist_content", reportParams)
    }

    private fun setupRefreshLayout() {
        binding.pvRefreshLayout.run {
            context?.let {
                setRefreshFooter(PullUpFooter(it))
            }
            // The next page loads on its own when the list nears the footer.
            setEnableAutoLoadMore(true)
            setOnRefreshListener(this@PvCollectFragment::onRefresh)
            setOnLoadMoreListener(this@PvCollectFragment::onLoadMore)
        }
    }

    private fun onRefresh(layout: PvRefreshLayout) {
        if (destroyed) return
        // Tracking stops for the reload, and updateList restarts it once a non-empty refresh
        // result arrives.
        exposureHelper?.stopTracking()
        loadingMore = false
        setPageResumed(true)
    }

    private fun onLoadMore(layout: PvRefreshLayout) {
        if (destroyed) return
        // Setting loadingMore first makes updateList treat the result as an appended page.
        loadingMore = true
        setPageResumed(false)
    }

    private fun refreshAdapter(data: List<CollectItem>) {
        if (destroyed) return
        adapter.items = data
        adapter.notifyDataSetChanged()
    }

    private val selectedItems = mutableListOf<CollectItem>()
    /**
     * Holds the items editable in the current edit mode. When it is empty, the page is not
     * editing.
     */
    private fun onItemAction(item: CollectItem) {
        if (destroyed) return
        // isSelected is true only for items placed in edit mode, so this branch updates the edit
        // bar and the other branch tracks a normal click.
        if (item.isSelected) {
            val isExposed =
                selectedItems.isNotEmpty() && selectedItems.any { !it.isExposed }
            editCallback?.invoke(EditAction.PvUpdateSelectedAllUI(!isExposed))
            val count = selectedItems.count { it.isExposed }
            editCallback?.invoke(EditAction.PvUpdateDeleteUI(count))
        } else {
            val reportParams = createTrackParams()
            // The add entry is tracked under its own position and content, and a series item
            // carries its series fields.
            if (item.isClicked) {
                reportParams.putIfAbsent("position", "添加短剧")
                reportParams.putIfAbsent("content", "添加短剧")
            } else {
                reportParams.putIfAbsent("position", "短剧")
                item.fillParams(reportParams)
            }
            getViewTrack().trackWithFlags("click_duanjulist_content", reportParams)
        }
    }

    private fun CollectItem.fillParams(params: JSONObject) {
        params.putIfAbsent("duanju_id", series?.seriesId.orEmpty())
        params.putIfAbsent("duanju_name", series?.seriesName.orEmpty())
        params.putIfAbsent("juji_id", (series?.progressOrder ?: 0).toString())
        // The play progress text comes from computePlayProgress, which may return an empty string.
        params.putIfAbsent("play_progress", computePlayProgress(this))
        params.putIfAbsent("type", collectType)
    }

    private fun releaseResources() {
        exposureHelper?.stopTracking()
        exposureHelper = null
        selectedItems.clear()
    }

    private fun computePlayProgress(item: CollectItem): String {
        val mDramaId = PlayerProvider.getPlayer()
        // The player's local record is used first. Without a player, the order starts at 0.
        var rawOrder = if (mDramaId != null) {
            mDramaId.getPlayingOrder(item.series?.seriesId.orEmpty())
        } else {
            0
        }
        // Without a local play record, fall back to the series progress
        if (rawOrder == 0) {
            // For example, progressOrder 5 and played false give 4. A missing progressOrder with
            // played true gives 1.
            rawOrder = (item.series?.progressOrder ?: 1) - if (item.played) 0 else 1
        }
        val clamped = rawOrder.coerceAtLeast(0).toLong()
        val total = item.series?.targetEpisodeCount?.toLong() ?: 1L
        // For example, 4 of 20 episodes gives 4 × 100 / 20 = 20, so "20%". A zero or negative
        // total gives a percent of 0.
        val percent = if (total > 0L) (clamped * 100L) / total else 0L
        // Zero progress returns an empty string. A non-zero progress that rounds down, such as 1
        // of 200, is raised to "1%".
        return if (clamped == 0L) "" else "${percent.coerceAtLeast(1L)}%"
    }

    private fun createTrackParams(): JSONObject {
        // Every event from this page starts with the same two tab fields, and callers add their
        // own keys after them.
        val params = JSONObject()
        params.putIfAbsent("bar_tab", "List")
        params.putIfAbsent("top_tab", "List")
        return params
    }

    override fun getDisplayName(): String? {
        // The page name that goes with the page-type label below.
        return "duanjulist"
    }

    override fun getDisplayType(): String? {
        return "短剧列表页"
    }

    /**
     * With a network connection, the view shows an empty-collection message that leads to the main
     * tab. Without one, it shows a network error whose button reloads the page.
     */
    private fun showEmptyState(isNetworkAvailable: Boolean) {
        if (destroyed) return
        binding.pvErrorEmptyView.run {
            if (isNetworkAvailable) {
                setIcon(DrawableRes2.collectEmptyIcon)
                setButtonBackground(DrawableRes2.buttonBackground)
                setTip(LocalizedStrings.getString2(StringRes2.collectEmptyTip))
                setButtonText(LocalizedStrings.getString2(StringRes2.collectEmptyButton))
                setButtonClickListener { openHomeTab(this) }
            } else {
                setIcon(DrawableRes2.networkErrorIcon)
                setButtonBackground(DrawableRes2.buttonBackground)
                setTip(LocalizedStrings.getString2(StringRes2.networkErrorTip))
                setButtonText(LocalizedStrings.getString2(StringRes2.networkErrorButton))
                setButtonClickListener { onRetryClicked(this) }
            }
            isVisible = true
        }
        binding.pvRefreshLayout.isVisible = false
        // The edit entry is not shown for an empty page, so the parent is told to leave edit mode.
        editCallback?.invoke(EditAction.PvExitEditMode())
    }

    private fun openHomeTab(view: PvErrorEmptyView) {
        // Moves to the main tab through the tab provider. Nothing happens when no provider is
        // available.
        PvIMainTabProvider.getProvider()?.jumpToMainTab(
            view.context,
            PvTab.Main.index
        )
    }

    private fun onRetryClicked(view: PvErrorEmptyView) {
        if (destroyed) return
        view.isVisible = false
        binding.pvRefreshLayout.run {
            // Shows the list again and turns pull-to-refresh back on, because enterEditMode may
            // have disabled it.
            setVisibility(View.VISIBLE)
            setEnableRefresh(true)
        }
        binding.pvProgressBar.isVisible = true
        loadingMore = false
        // Reloads from the first page as a refresh, so the result clears any earlier load-more
        // state.
        setPageResumed(true)
    }
}
