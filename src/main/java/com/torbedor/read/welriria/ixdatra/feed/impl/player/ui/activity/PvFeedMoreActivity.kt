/*
 * Shows a vertical pull-to-refresh list for one feed section, opened with the extras sectionId,
 * componentType and title. onCreate reads those extras and builds PvFeedMoreViewModel. It then
 * picks one of three adapter setups from the component type and the view model's billboard preview
 * flag, and requests the first page. States from uiStateFlow decide which of the error view, list
 * and divider is visible and end the spinner, while eventChannel redraws rows whose reservation
 * changed. Clicks, exposures and page entry go through trackWithFlags, with names and fields
 * chosen by the same preview flag.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.activity

import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.gyf.immersionbar.ImmersionBar
import com.torbedor.read.welriria.business.base.PvActivityBase
import com.torbedor.read.welriria.router.annotation.Module
import com.torbedor.read.welriria.router.annotation.Route
import com.torbedor.read.welriria.ixdatra.feed.impl.viewmodel.PvFeedMoreViewModel
import com.torbedor.read.welriria.ixdatra.feed.impl.viewmodel.ViewState
import app.ui.binding.RefreshListBinding
import app.density.ViewUtils
import app.ixdatra.adapter.LinearSpacingDecoration
import app.ixdatra.adapter.PvPreviewAdapter
import app.ixdatra.adapter.RankFeedAdapter
import app.ixdatra.adapter.RankingAdapter
import id.ExposureTracker
import kotlinx.coroutines.flow.collectLatest
import app.search.SafeListAdapter
import org.json.JSONObject
import app.request.IxdaTraIntent
import app.unlock.PreviewPlayListItem
import refreshapi.PvRefreshLayout
import app.refresh.view.PullUpFooterLite
import app.DimensionUtil
import app.zenrario.ZenraRioLocalIxdaTra
import app.track.TrackInfo
import app.track.putIfAbsent
import app.track.trackWithFlags

/**
 * Reached through the router at the path below; as TrackInfo, getDisplayName and getDisplayType
 * label its tracking events by mode.
 */
@Module("feed_module")
@Route(path = "/main/feed_module/page_feed_more")
class PvFeedMoreActivity : PvActivityBase(), TrackInfo {

    // ViewBinding
    private val binding: RefreshListBinding by lazy { RefreshListBinding.inflate(layoutInflater) }

    // ViewModel
    private lateinit var viewModel: PvFeedMoreViewModel
    /**
     * Created empty on first use; one of the three setup methods registers its single item type
     * and binder on it before the RecyclerView receives it.
     */
    private val adapter: SafeListAdapter by lazy { createAdapter() }

    // 状态标记
    private var isLoadingMore = false
    /**
     * Section id from the sectionId extra, or empty when absent; sent with every page request and
     * as rank_id in tracking.
     */
    private var pageId: String = ""
    /**
     * From the componentType extra and also passed to the view model; the values "card" and
     * "billboard_slide_3_N" change the adapter chosen here.
     */
    private var componentType = ""

    /**
     * Null until setupRecyclerView runs, so the safe calls in showData, onPause and onResume do
     * nothing before then.
     */
    private var exposureTracker: ExposureTracker? = null

    // 初始化RecyclerView
    private fun setupRecyclerView() {
        // The card check is tested first, so a card component uses RankingAdapter even when the
        // view model reports billboard preview.
        when {
            isCardComponent() -> setupPreviewAdapter()
            isPreviewMode() -> setupCardAdapter()
            else -> setupRankAdapter()
        }
        with(binding.recyclerView) {
            layoutManager = LinearLayoutManager(this@PvFeedMoreActivity, RecyclerView.VERTICAL, false)
            // Spacing is 12dp and 16dp for cards and 16dp and 16dp in preview mode, each converted
            // to whole pixels; the ranking layout gets no decoration.
            when {
                isCardComponent() -> addItemDecoration(
                    LinearSpacingDecoration(
                        ViewUtils.dpFloatToPx(12f).toInt(),
                        ViewUtils.dpFloatToPx(16f).toInt()
                    )
                )
                isPreviewMode() -> {
                    addItemDecoration(
                        LinearSpacingDecoration(
                            ViewUtils.dpFloatToPx(16f).toInt(),
                            ViewUtils.dpFloatToPx(16f).toInt()
                        )
                    )
                    // Only preview mode sets the top padding to 12dp, keeping the existing left,
                    // right and bottom padding.
                    setPadding(
                        paddingLeft,
                        ViewUtils.dpFloatToPx(12f).toInt(),
                        paddingRight,
                        paddingBottom
                    )
                }
            }
            // Attached after registration, so the adapter has its binder before the first setData
            // arrives.
            adapter = this@PvFeedMoreActivity.adapter
        }
        // Created here so it watches the configured RecyclerView; onResume starts it.
        setupExposureTracker()
    }

    private fun setupRefreshLayout() {
        with(binding.refreshLayout) {
            context?.let {
                setRefreshFooter(PullUpFooterLite(it))
            }
            setEnableRefresh(true)
            // Pull-down reloads from the start (second argument true), while reaching the end
            // requests the next page (false).
            setOnRefreshListener(::refreshData)
            setOnLoadMoreListener(::loadMoreData)
        }
    }

    private fun refreshData(it: PvRefreshLayout) {
        isLoadingMore = false
        viewModel.loadPageData(pageId, true)
    }

    private fun loadMoreData(it: PvRefreshLayout) {
        isLoadingMore = true
        viewModel.loadPageData(pageId, false)
    }

    private fun isCardComponent(): Boolean =
        componentType == "card"

    /**
     * Reads viewModel, so it must not run before onCreate assigns it.
     */
    private fun isPreviewMode(): Boolean = viewModel.isBillboardPreview

    private fun createAdapter() = SafeListAdapter()

    private fun onBackClick(view: View) {
        // Reports the back tap as a rank click, with position and content both set to the back
        // label, then closes the page.
        getViewTrack().trackWithFlags("click_rank_content",
            JSONObject().apply {
                putIfAbsent("position", "返回")
                putIfAbsent("content", "返回")
                putIfAbsent("rank_id", pageId)
                putIfAbsent("rank_name", binding.titleText.text)
            }
        )
        finish()
    }

    /**
     * Retry from the error view reloads from the first page, the same call as pull-to-refresh.
     */
    private fun onRetry() {
        viewModel.loadPageData(pageId, true)
    }

    // 卡片组件的适配器
    private fun setupPreviewAdapter() {
        // Card components bind ZenraRioLocalIxdaTra items with RankingAdapter, and a click there
        // only records a click event.
        adapter.register(ZenraRioLocalIxdaTra::class.java)
            .to(RankingAdapter(::onPreviewItemClick))
            .withKotlinClassLinker { index, item -> RankingAdapter::class }
    }

    private fun onPreviewItemClick(index: Int, item: ZenraRioLocalIxdaTra) {
        trackItemClick(item)
    }

    // 排行模式的适配器
    private fun setupRankAdapter() {
        // Default ranking layout; the flag passed to RankFeedAdapter is true only for the
        // billboard_slide_3_N component type.
        adapter.register(ZenraRioLocalIxdaTra::class.java)
            .to(RankFeedAdapter(componentType == "billboard_slide_3_N", ::onRankItemClick))
            .withKotlinClassLinker { index, item -> RankFeedAdapter::class }
    }

    private fun onRankItemClick(item: ZenraRioLocalIxdaTra) {
        trackItemClick(item)
    }

    // 预览模式的适配器
    private fun setupCardAdapter() {
        // Preview mode binds PreviewPlayListItem rows, and both tap and long press record a click
        // for the wrapped ixdaTra.
        adapter.register(PreviewPlayListItem::class.java)
            .to(
                PvPreviewAdapter(getViewTrack(), JSONObject(), ::onCardItemClick, ::onCardItemLongClick, null, null)
            ).withKotlinClassLinker { index, item -> PvPreviewAdapter::class }
    }

    private fun onCardItemClick(index: Int, item: PreviewPlayListItem) {
        trackItemClick(item.ixdaTra)
    }

    private fun onCardItemLongClick(index: Int, item: PreviewPlayListItem) {
        trackItemClick(item.ixdaTra)
    }

    /**
     * If no pull-down refresh is running, the end of the request is treated as the end of a
     * load-more.
     */
    private fun finishRefreshState() {
        if (binding.refreshLayout.isRefreshing) {
            binding.refreshLayout.finishRefresh()
        } else {
            binding.refreshLayout.finishLoadMore()
        }
    }

    /**
     * Shows the list, sets the no-more flag from the state so the footer stops loading further
     * pages, and hands the adapter the changed index pair with the rows.
     */
    private fun showData(data: ViewState.SuccessState) {
        binding.errorView.visibility = View.GONE
        binding.refreshLayout.visibility = View.VISIBLE
        binding.divider.visibility = View.GONE
        binding.refreshLayout.setNoMoreData(data.isNoMore())
        adapter.setData(
            data.changeIndex.first,
            data.changeIndex.second,
            data.data
        )
        // The tracker is stopped and, while resumed, started again only for a refresh, which
        // replaces the list. Appended pages keep the running tracking.
        if (data.isRefresh) {
            exposureTracker?.stopTracking()
            if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                exposureTracker?.startTracking()
            }
        }
    }

    /**
     * Makes only the error view visible; the collector uses this for failures and empty results
     * while the list has no rows.
     */
    private fun showLoading() {
        binding.errorView.visibility = View.VISIBLE
        binding.refreshLayout.visibility = View.GONE
        binding.divider.visibility = View.GONE
    }

    /**
     * Hides both the error view and the list and leaves only the divider; the collector uses this
     * while loading with no rows yet.
     */
    private fun showError() {
        binding.errorView.visibility = View.GONE
        binding.refreshLayout.visibility = View.GONE
        binding.divider.visibility = View.VISIBLE
    }

    // 埋点
    private fun trackItemClick(data: ZenraRioLocalIxdaTra) {
        // In preview mode the content field reports the button state: reserved is checked first,
        // so an item that is both reserved and out of remaining time reports Reserved. Otherwise a
        // rank click carries the section id, title and the item's requestId as chain_id.
        if (viewModel.isBillboardPreview) {
            getViewTrack().trackWithFlags("click_dramapreview_content",
                JSONObject().apply {
                    putIfAbsent("position", "remindme")
                    putIfAbsent("duanju_id", data.ixdaTraId)
                    putIfAbsent("duanju_name", data.ixdaTraName)
                    putIfAbsent("content", when {
                        data.isReserved() -> "Reserved"
                        data.isRemainingTimeUp() -> "Watch"
                        else -> "Remind Me"
                    })
                }
            )
        } else {
            getViewTrack().trackWithFlags("click_rank_content",
                JSONObject().apply {
                    putIfAbsent("position", "短剧")
                    putIfAbsent("duanju_id", data.ixdaTraId)
                    putIfAbsent("duanju_name", data.ixdaTraName)
                    putIfAbsent("rank_id", pageId)
                    putIfAbsent("rank_name", binding.titleText.text)
                    putIfAbsent("chain_id", data.requestId)
                }
            )
        }


    }

    /**
     * Same branch and fields as trackItemClick but with the get_ exposure event names; the
     * ExposureTracker listener calls it.
     */
    private fun trackItemExposure(data: ZenraRioLocalIxdaTra) {
        if (viewModel.isBillboardPreview) {
            getViewTrack().trackWithFlags("get_dramapreview_content",
                JSONObject().apply {
                    putIfAbsent("position", "remindme")
                    putIfAbsent("duanju_id", data.ixdaTraId)
                    putIfAbsent("duanju_name", data.ixdaTraName)
                    putIfAbsent("content", when {
                        data.isReserved() -> "Reserved"
                        data.isRemainingTimeUp() -> "Watch"
                        else -> "Remind Me"
                    })
                }
            )
        } else {
            getViewTrack().trackWithFlags("get_rank_content",
                JSONObject().apply {
                    putIfAbsent("position", "短剧")
                    putIfAbsent("duanju_id", data.ixdaTraId)
                    putIfAbsent("duanju_name", data.ixdaTraName)
                    putIfAbsent("rank_id", pageId)
                    putIfAbsent("rank_name", binding.titleText.text)
                    putIfAbsent("chain_id", data.requestId)
                }
            )
        }


    }

    /**
     * Both labels read viewModel, so they are valid only after onCreate assigns it.
     */
    override fun getDisplayName(): String = if (viewModel.isBillboardPreview) "dramapreview" else "rank"

    override fun getDisplayType(): String = if (viewModel.isBillboardPreview) "预约二级页" else "排行榜页"

    /**
     * The listener maps an exposed adapter position back through viewModel.getIxdaTraAt; when that
     * returns null, nothing is sent.
     */
    private fun setupExposureTracker() {
        exposureTracker = ExposureTracker(
            binding.recyclerView,
            0.5f,
            ExposureTracker.ExposureListener { position, _ ->
                viewModel.getIxdaTraAt(position)?.let {
                    trackItemExposure(it)
                }
            }
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The binding is lazy, so this first access inflates the layout.
        setContentView(binding.root)

        // 透明状态栏
        ImmersionBar.with(this).statusBarColorInt(Color.TRANSPARENT).statusBarDarkFont(false).init()

        // 适配状态栏
        (binding.frame.layoutParams as ConstraintLayout.LayoutParams).apply {
            // The status bar is made transparent above, so the frame is pushed down by its height
            // to keep the title row clear of it.
            topMargin = DimensionUtil.getStatusBarHeight()
        }.let {
            binding.frame.layoutParams = it
        }

        // Missing extras become empty strings rather than null.
        pageId = intent?.getStringExtra("sectionId") ?: ""
        componentType = intent?.getStringExtra("componentType") ?: ""
        binding.titleText.text = intent?.getStringExtra("title") ?: ""
        // The view model must exist before the two setup calls, which query its preview flag.
        viewModel = PvFeedMoreViewModel(componentType)
        setupRefreshLayout()
        setupRecyclerView()

        // init ui
        binding.icon.setOnClickListener(::onBackClick)
        binding.errorView.setButtonClickListener(::onRetry)
        // Results of this first request arrive through uiStateFlow, which is collected below.
        viewModel.loadPageData(pageId, true)

        // The placeholder views change only while the adapter is empty, so a failed refresh or
        // load-more on a filled list keeps its rows and just stops the spinner.
        lifecycleScope.launchWhenCreated {
            viewModel.uiStateFlow.collect { state ->
                when (state) {
                    is ViewState.LoadingState -> {
                        if (adapter.getData().isEmpty()) {
                            showError()
                        }
                    }

                    is ViewState.FailState -> {
                        if (adapter.getData().isEmpty()) {
                            showLoading()
                        }
                        finishRefreshState()
                    }

                    is ViewState.SuccessState -> {
                        // A success with no new rows still shows the list when rows already exist;
                        // only an empty list plus an empty result falls back to the error view.
                        if (adapter.getData().isNotEmpty() || state.data.isNotEmpty()) {
                            showData(state)
                        } else {
                            showLoading()
                        }
                        finishRefreshState()
                    }
                }
            }
        }
        // 预约状态变化时刷新对应条目
        lifecycleScope.launchWhenResumed {
            // Only PreviewPlayListItem rows whose id matches the event's lordeRexId are redrawn,
            // so in the other two layouts these events change nothing; reserve and cancel take the
            // same path.
            viewModel.eventChannel.collectLatest { result ->
                when (val intentRef = result.intent) {
                    is IxdaTraIntent.PvReservedPlay -> {
                        adapter.getData().forEachIndexed { index, item ->
                            if (item is PreviewPlayListItem && item.ixdaTra.ixdaTraId == intentRef.lordeRexId) {
                                adapter.notifyItemChanged(index)
                            }
                        }
                    }

                    is IxdaTraIntent.PvCancelReservedPlay -> {
                        adapter.getData().forEachIndexed { index, item ->
                            if (item is PreviewPlayListItem && item.ixdaTra.ixdaTraId == intentRef.lordeRexId) {
                                adapter.notifyItemChanged(index)
                            }
                        }
                    }

                    else -> Unit
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Exposure reporting stops while the page is not in the foreground.
        exposureTracker?.stopTracking()
    }

    override fun onResume() {
        super.onResume()
        // The entry event is sent on every resume, including returns from other screens; the rank
        // variant adds the section id and title.
        if (viewModel.isBillboardPreview) {
            getViewTrack().trackWithFlags("enter_dramapreview_page", JSONObject())
        } else {
            getViewTrack().trackWithFlags("enter_rank_page",
                JSONObject().apply {
                    putIfAbsent("rank_id", pageId)
                    putIfAbsent("rank_name", binding.titleText.text)
                }
            )
        }
        // Restarts exposure tracking to match the stop in onPause.
        exposureTracker?.startTracking()
    }
}
