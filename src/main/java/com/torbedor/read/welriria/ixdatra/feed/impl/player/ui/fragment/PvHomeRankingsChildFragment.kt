/*
 * Shows one ranking channel's list of short-drama items in a RecyclerView inside a pull-to-refresh
 * layout, and reports page, click and exposure tracking events. Data comes either from
 * PvHomeLocalCache when the channel is local, or from viewModel.loadPage, whose RefreshState
 * stream is handled in handleUiState. handleUiState finishes the refresh or load-more animation,
 * toggles the empty view and passes the first section to setItems. While the first load is
 * running, the list shows a SkeletonAdapter placeholder; setItems and resetAdapter swap it for the
 * shared PvSectionAdapter. An ExposureTracker is stopped on pause and on pull-refresh, and
 * restarted on resume, on success and after each pull-refresh setItems. Channel fields are read
 * from the arguments in onViewCreated unless updateData has already set them.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.AppLaunchInfo
import app.ToastUtil
import binding.PvHomeRankingsChildBinding
import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.business.base.PvFragmentBase
import com.torbedor.read.welriria.main.api.provider.PvIMainTabProvider
import com.torbedor.read.welriria.network.PvNetworkChangeReceiver
import com.torbedor.read.welriria.ixdatra.feed.impl.db.PvHomeLocalCache
import com.torbedor.read.welriria.ixdatra.feed.impl.player.bean.PvLocalChannelItemModel
import com.torbedor.read.welriria.ixdatra.feed.impl.player.bean.PvSecondChannelItemModel
import com.torbedor.read.welriria.ixdatra.feed.impl.viewmodel.PvHomeContentViewModel
import com.torbedor.read.welriria.smrefresh.constant.PvRefreshState
import app.zenrario.ZenraRioLocalSection
import app.zenrario.ZenraRioLocalIxdaTra
import app.density.ViewUtils
import player.control.EventBus
import androidx.lifecycle.ViewModelProvider.NewInstanceFactory as PvViewModelFactory
import app.refresh.view.PullUpFooterLite
import listener.PvRefreshStateListener
import operation.tab.OperationManager
import operation.tab.TabAction
import org.json.JSONObject
import app.ixdatra.adapter.LinearSpacingDecoration
import app.ixdatra.adapter.RankingAdapter
import id.ExposureTracker
import id.scrollToTop
import refresh.PvRefreshFooter
import refresh.PvRefreshHeader
import refresh.PvRefreshLayout
import app.search.PvSectionAdapter
import skeleton.SkeletonAdapter
import mine.state.RefreshState
import app.unlock.stat.LocalizedStrings
import app.theme.StringRes2
import app.track.TrackInfo
import app.track.putIfAbsent
import app.track.trackWithFlags
import app.libbase.SoldaTiaUtils
import kotlin.reflect.KClass

/**
 * Rank频道的内容列表页面
 */
class PvHomeRankingsChildFragment : PvFragmentBase(), TrackInfo {
    /**
     * Page name and type are returned as constants for the TrackInfo contract.
     */
    override fun getDisplayName(): String? = "duanju"
    override fun getDisplayType(): String? = "短剧页"
    /**
     * These three keys must match the literal strings written in newInstance, which does not reuse
     * these fields.
     */
    private val channelInfoKey = "channel_info"

    private val localDataKey = "is_local_data"

    private val channelIndexKey = "key_chennel_index"

    private val logTag = "PvHomeRankingsFragment"

    /**
     * Set in onCreateView; touching it before then throws UninitializedPropertyAccessException.
     */
    lateinit var viewBinding: PvHomeRankingsChildBinding

    /**
     * NewInstanceFactory.create builds a fresh instance held only by this fragment object, not one
     * kept in a ViewModelStore.
     */
    val viewModel by lazy { createViewModel() }

    /**
     * Stays null until the first setItems that runs before the PvSectionAdapter is installed;
     * every call uses ?. so earlier calls do nothing.
     */
    private var scrollMonitor: ExposureTracker? = null

    /**
     * Caches the binding's RecyclerView on first access, so the first read must come after
     * onCreateView.
     */
    val recyclerView by lazy { obtainRecyclerView() }
    /**
     * One adapter instance is reused every time resetAdapter swaps it back in.
     */
    private val pagingAdapter by lazy {
        createPagingAdapter()
    }

    /**
     * Item delegate for ranking rows; clickItemEvent is passed as its click callback.
     */
    private val homeRankingsItemDelegate by lazy { RankingAdapter(::clickItemEvent) }

    /**
     * Items currently shown; exposure positions are looked up here, and the adapter only receives
     * copies of it.
     */
    private val ixdaTraList = mutableListOf<ZenraRioLocalIxdaTra>()

    /**在父容器中的排序索引，初始从0开始*/
    private var parentChannelIndex: Int = 0

    // 频道信息
    private lateinit var channelInfo: PvLocalChannelItemModel

    /**
     * 首组数据
     */
    private var firstChannelData: ZenraRioLocalSection? = null

    /**是否为下拉刷新事件，否则是加载更多事件*/
    private var isPullRefreshing = true

    /**
     * When true, data comes only from the local cache and no network request is made.
     */
    private var isLocal = false

    companion object {
        /**
         * The channel, local flag and index are stored in the arguments and read back in
         * onViewCreated.
         */
        fun newInstance(
            channel: PvSecondChannelItemModel,
            isLocal: Boolean,
            parentChannelIndex: Int
        ): PvHomeRankingsChildFragment {
            return PvHomeRankingsChildFragment().apply {
                arguments = Bundle().also {
                    it.putSerializable("channel_info", channel)
                    it.putBoolean("is_local_data", isLocal)
                    it.putInt("key_chennel_index", parentChannelIndex)
                }
            }
        }
    }

    /**
     * Installs the skeleton placeholder and disables both refresh and load-more while it is shown;
     * the type check stops repeated loading states from reinstalling it.
     */
    private fun setupAdapterIfNeeded() {
        if (viewBinding.pvRecyclerView.adapter !is SkeletonAdapter) {
            viewBinding.pvRecyclerView.adapter = SkeletonAdapter().apply {
                setSkeletonType(PvLocalChannelItemModel.getSkeletonType())
            }
            viewBinding.pvRefreshLayout.apply {
                setEnableRefresh(false)
                setEnableLoadMore(false)
            }
        }
    }

    /**
     * Build the view model.
     */
    private fun createViewModel(): PvHomeContentViewModel {
        return PvViewModelFactory().create(
            PvHomeContentViewModel::class.java
        )
    }

    /**
     * Example: a refresh that fails while ixdaTraList is empty swaps the skeleton for
     * pagingAdapter and shows the empty view; a failed load-more only closes the footer.
     */
    private fun handleUiState(uiState: RefreshState) {
        PvLOG.logDebug(logTag, "observerData: 网络请求状态: $uiState")
        when (uiState) {
            is RefreshState.LoadingState -> {
                viewBinding.pvEmptyView.isVisible = false
                // The skeleton appears only for a refresh with nothing on screen, so a refresh
                // over existing content keeps the list visible.
                if (uiState.isRefresh && ixdaTraList.isEmpty()) {
                    setupAdapterIfNeeded()
                }
            }

            is RefreshState.SuccessState -> {
                // Stopping and then starting again restarts exposure tracking for the new result.
                scrollMonitor?.stopTracking()
                scrollMonitor?.startTracking()
                if (uiState.isRefresh) {
                    viewBinding.pvRefreshLayout.finishRefresh()
                    // On an empty refresh result setItems is skipped, so the previous ixdaTraList
                    // and adapter contents stay in place.
                    if (uiState.data.isEmpty()) {
                        resetAdapter()
                        viewBinding.pvEmptyView.isVisible = false
                    }
                } else {
                    viewBinding.pvRefreshLayout.finishLoadMore()
                }
                // hasMore false marks the footer as having no more data.
                viewBinding.pvRefreshLayout.setNoMoreData(!uiState.hasMore)
                if (uiState.data.isNotEmpty()) {
                    // Refresh and load-more results both go through setItems, which replaces the
                    // whole list instead of appending to it.
                    setItems(uiState.data)
                }
            }

            is RefreshState.FailState -> {
                if (uiState.isRefresh) {
                    viewBinding.pvRefreshLayout.finishRefresh()
                    if (ixdaTraList.isEmpty()) {
                        resetAdapter()
                        viewBinding.pvEmptyView.isVisible = true
                    }
                } else {
                    viewBinding.pvRefreshLayout.finishLoadMore()
                }
            }

            is RefreshState.NetErrorState -> {
                if (uiState.isRefresh) {
                    viewBinding.pvRefreshLayout.finishRefresh()
                    if (ixdaTraList.isEmpty()) {
                        resetAdapter()
                        viewBinding.pvEmptyView.isVisible = true
                    }
                } else {
                    viewBinding.pvRefreshLayout.finishLoadMore()
                }
                // The toast is shown for refresh and load-more network errors alike.
                ToastUtil.showText(LocalizedStrings.getString2(StringRes2.netErrorTip))
            }
        }
    }

    /**
     * 设置数据列表
     */
    private fun setItems(data: List<ZenraRioLocalSection>) {
        // Only the first section is used; any further sections in data are ignored.
        val section = data.firstOrNull()
        firstChannelData = section
        val pvSectionIxdaTraListData: List<ZenraRioLocalIxdaTra>? = section?.shortPlayerList

        // This check runs before resetAdapter below, so it reflects the adapter that was showing
        // before this call.
        if (!isAdapterInitialized()) {
            // 首次需要初始化曝光监听
            setupExposureTracker()
        }
        // 空数据页
        viewBinding.pvEmptyView.isVisible = pvSectionIxdaTraListData.isNullOrEmpty()

        // Re-enables refresh and turns load-more off on every call.
        resetAdapter()

        // With no section, tags default to shown.
        homeRankingsItemDelegate.showTags(
            section?.isNameTagVideoTag ?: true
        )

        ixdaTraList.clear()
        ixdaTraList.addAll(pvSectionIxdaTraListData ?: emptyList())
        // A copy is passed, so clearing ixdaTraList later does not change the list the adapter
        // holds.
        pagingAdapter.setData(ixdaTraList.toList())

        // 确保数据加载完成后再开始监听
        if (isPullRefreshing) {
            // Only pull-refresh restarts tracking here; load-more leaves the tracker as it is.
            scrollMonitor?.startTracking()
        }
    }

    /**
     * Shared keys for every tracking event. It reads the lateinit channelInfo, so it must only run
     * after onViewCreated or updateData has set it; the top_tab values come from the parent
     * fragment.
     */
    private fun buildCommonParams(): JSONObject {
        return JSONObject().apply {
            putIfAbsent("bar_tab", "PvHome")
            putIfAbsent("position", "rankings")
            putIfAbsent("top_tab", getParentChannelInfo()?.title)
            putIfAbsent("top_tab_type", getParentChannelInfo()?.key)
            putIfAbsent("top2_tab", channelInfo.title)
            putIfAbsent("is_local", isLocal.toString())
        }
    }

    /**
     * 切回内容列表的adapter
     */
    private fun resetAdapter() {
        // Puts the content adapter in place of the skeleton.
        viewBinding.pvRecyclerView.adapter = pagingAdapter
        viewBinding.pvRefreshLayout.apply {
            setEnableRefresh(true)
            setEnableLoadMore(false)
        }
    }

    /**
     * 初始化数据，加载对应数据
     */
    private fun loadInitialData() {
        // Local channels read only the cache. Otherwise the page is loaded if the network is up,
        // and if it is down a one-shot network listener does the load later.
        PvLOG.logDebug(logTag, "initData: 开始请求数据。。。")
        if (isLocal) {
            // 本地tab请求本地数据
            loadLocalData()
            PvLOG.logInfo(logTag, "initData: 本地tab，只取对应本地列表数据，不进行网络请求")
        } else {
            // 一级tab请求数据
            val context = AppLaunchInfo.getContext()
            if (SoldaTiaUtils.isNetworkAvailable(context)) {
                viewModel.loadPage(
                    isPullRefreshing,
                    channelInfo,
                    parentChannelIndex
                )
            } else {
                observeNetworkChange()
            }
        }
    }

    /**
     * The tracker is built on the RecyclerView and calls back with two positions for each exposed
     * item; it starts tracking immediately.
     */
    private fun setupExposureTracker() {
        scrollMonitor = ExposureTracker(
            viewBinding.pvRecyclerView, 0.5f
        ) { itemPosition, toPlayItemPosition ->
            onExposureItem(itemPosition, toPlayItemPosition)
        }.apply {
            startTracking()
        }
    }

    /**
     * Forwards to dispatchItemClick, which sends the get_duanju_content exposure event.
     */
    private fun onExposureItem(
        itemPosition: Int,
        toPlayItemPosition: Int,
    ) {
        dispatchItemClick(itemPosition, toPlayItemPosition)
    }

    private fun setupRefreshLayout() {
        // The footer is set only while a context is attached. Dragging is disabled, and refresh
        // and load-more go to onRefreshLoad and onLoadMore.
        viewBinding.pvRefreshLayout.apply {
            context?.let {
                setRefreshFooter(PullUpFooterLite(it))
            }
            setDragEnabled(false)
            setOnRefreshListener(::onRefreshLoad)
            setOnLoadMoreListener(::onLoadMore)

            // Of these callbacks, only onStateChanged does anything.
            setStateListener(object : PvRefreshStateListener {
                override fun onFooterMoving(
                    footer: PvRefreshFooter,
                    isDragging: Boolean,
                    percent: Float,
                    offset: Int,
                    footerHeight: Int,
                    maxDragHeight: Int
                ) {

                }

                override fun onHeaderMoving(
                    header: PvRefreshHeader,
                    isDragging: Boolean,
                    percent: Float,
                    offset: Int,
                    headerHeight: Int,
                    maxDragHeight: Int
                ) {

                }

                override fun onStateChanged(
                    pvRefreshLayout: PvRefreshLayout,
                    oldState: PvRefreshState,
                    newState: PvRefreshState
                ) {
                    // When the refresh finish animation settles back to PvNone, exposure is
                    // checked by hand, because no scroll happens to trigger it.
                    if ((oldState == PvRefreshState.RefreshFinish) && (newState == PvRefreshState.PvNone)) {
                        // 首次加载数据或刷新时手动触发曝光计算
                        scrollMonitor?.checkExposure(recyclerView)
                    }
                }

                override fun onHeaderReleased(header: PvRefreshHeader, height: Int, maxDragHeight: Int) {}

                override fun onHeaderStartAnimator(header: PvRefreshHeader, height: Int, maxDragHeight: Int) {}

                override fun onHeaderFinish(header: PvRefreshHeader, isSuccess: Boolean) {}

                override fun onFooterStartAnimator(footer: PvRefreshFooter, height: Int, maxDragHeight: Int) {}

                override fun onFooterReleased(footer: PvRefreshFooter, height: Int, maxDragHeight: Int) {}

                override fun onFooterFinish(footer: PvRefreshFooter, isSuccess: Boolean) {}

                override fun onLoadMore(pvRefreshLayout: PvRefreshLayout) {}

                override fun onRefresh(pvRefreshLayout: PvRefreshLayout) {}

            })
        }


    }

    /**
     * Tracking pauses during the refresh and resumes in the SuccessState handling and in setItems.
     */
    private fun onRefreshLoad(it: PvRefreshLayout) {
        scrollMonitor?.stopTracking()
        isPullRefreshing = true
        viewModel.loadPage(
            isPullRefreshing,
            channelInfo,
            parentChannelIndex
        )
    }

    private fun onLoadMore(it: PvRefreshLayout) {
        // Setting false keeps setItems from restarting tracking for this load.
        isPullRefreshing = false
        viewModel.loadPage(
            isPullRefreshing,
            channelInfo,
            parentChannelIndex
        )
    }

    /**
     * True only once the content adapter is installed; false while the skeleton or no adapter is
     * shown.
     */
    private fun isAdapterInitialized(): Boolean {
        return viewBinding.pvRecyclerView.adapter is PvSectionAdapter
    }

    private fun loadLocalData() {
        // Cache entries are keyed by the channel key. A missing or empty entry only logs, leaving
        // the skeleton and empty view unchanged.
        val localCache = PvHomeLocalCache.getHomeContentCacheMap()
        val data = localCache[channelInfo.key]
        data?.apply {
            PvLOG.logDebug(logTag, "loadLocalData: 本地缓存数据大小: ${this.size}")
            if (this.isNotEmpty()) {
                setItems(this)
            } else {
                PvLOG.logDebug(logTag, "loadLocalData: 本地缓存数据为空")
            }
        } ?: run {
            PvLOG.logDebug(logTag, "loadLocalData: 没有本地缓存数据")
        }
    }

    /**
     * Rows for ZenraRioLocalIxdaTra are registered on this adapter in setupRecyclerView.
     */
    private fun createPagingAdapter(): PvSectionAdapter {
        return PvSectionAdapter()
    }

    /**
     * Every position maps to RankingAdapter, so the list has a single row type.
     */
    private fun getItemClass(position: Int, item: ZenraRioLocalIxdaTra): KClass<out RankingAdapter> {
        return RankingAdapter::class
    }

    //监听网络变化
    private fun observeNetworkChange() {
        // Each call adds another observer. Statuses other than WIFI or 4G are ignored and the
        // observer keeps waiting; the observer is tied to the view lifecycle.
        EventBus.getInstance().getLiveData(
            "network_changed",
            PvNetworkChangeReceiver.PvNetworkStatus::class.java
        ).observe(viewLifecycleOwner, object : Observer<PvNetworkChangeReceiver.PvNetworkStatus> {

            override fun onChanged(networkStatus: PvNetworkChangeReceiver.PvNetworkStatus) {
                val isConnected =
                    networkStatus == PvNetworkChangeReceiver.PvNetworkStatus.CONNECTED_WIFI || networkStatus == PvNetworkChangeReceiver.PvNetworkStatus.CONNECTED_4G
                if (isConnected) {
                    // If activity is null the load is skipped, but the observer is still removed
                    // below, so no retry follows.
                    activity?.runOnUiThread {
                        PvLOG.logInfo(logTag, "onChanged: 网络重新连接了，更新数据")
                        viewModel.loadPage(
                            isPullRefreshing,
                            channelInfo,
                            parentChannelIndex
                        )

                    }

                    // 移除监听
                    EventBus.getInstance().getLiveData(
                        "network_changed",
                        PvNetworkChangeReceiver.PvNetworkStatus::class.java
                    ).removeObserver(this)
                }

            }
        })
    }


    /**
     * 通过该方法刷新频道数据
     *
     * @param channel 频道信息
     */
    fun updateData(
        isLocal: Boolean,
        channel: PvSecondChannelItemModel,
        parentChannelIndex: Int
    ) {
        // Fields are overwritten directly, so the isInitialized guard in onViewCreated will skip
        // the arguments. Loading happens here only if the fragment is added; otherwise
        // onViewCreated loads with these values later.
        this.isLocal = isLocal
        this.channelInfo = channel.convertPublicParamToLocalChannelItem()
        this.parentChannelIndex = parentChannelIndex
        PvLOG.logDebug(
            logTag,
            "updateData: 更新数据，isAdded: $isAdded"
        )
        if (isAdded) {
            loadInitialData()
        }
    }

    /**
     * Each state emitted by the view model goes through handleUiState while the view lifecycle is
     * active.
     */
    fun observeViewModelData() {
        viewModel.state.observe(viewLifecycleOwner) {
            handleUiState(it)
        }
    }

    /**
     * item事件
     */
    fun clickItemEvent(positionInList: Int, ixdaTraInfo: ZenraRioLocalIxdaTra) {
        // Positions are reported 1-based: positionInList 0 becomes "1". position_id is the id of
        // the section shown, or null before any data.
        getViewTrack().trackWithFlags(
            "click_duanju_content", buildCommonParams().apply {
                putIfAbsent("position_id", firstChannelData?.id) // 区块id
                putIfAbsent("position_number", (1 + positionInList).toString()) //当前位置
                putIfAbsent("duanju_id", ixdaTraInfo.ixdaTraId)
                putIfAbsent("duanju_name", ixdaTraInfo.ixdaTraName)
            }
        )
    }

    /**
     * Exposure event with the same fields as a click event.
     */
    fun reportGetDuanjuContent(positionInList: Int, ixdaTraInfo: ZenraRioLocalIxdaTra) {
        getViewTrack().trackWithFlags(
            "get_duanju_content", buildCommonParams().apply {
                putIfAbsent("position_id", firstChannelData?.id) // 区块id
                putIfAbsent("position_number", (1 + positionInList).toString()) //当前位置
                putIfAbsent("duanju_id", ixdaTraInfo.ixdaTraId)
                putIfAbsent("duanju_name", ixdaTraInfo.ixdaTraName)
            }
        )
    }

    /**
     * Null when the parent is not a PvHomeRankingsFragment.
     */
    fun getParentChannelInfo(): PvLocalChannelItemModel? {
        return (parentFragment as? PvHomeRankingsFragment)?.channelItem
    }

    /**
     * Backs the lazy recyclerView field.
     */
    private fun obtainRecyclerView(): RecyclerView {
        return viewBinding.pvRecyclerView
    }

    //曝光回调，上报内容曝光
    private fun dispatchItemClick(outIndex: Int, innerIndex: Int) {
        // Only outIndex is used for the lookup; innerIndex is only logged. getOrNull skips
        // out-of-range positions, and runCatching swallows any failure while reporting.
        PvLOG.logDebug(
            logTag,
            "Rank页，outIndex: $outIndex ==== innerIndex: $innerIndex"
        )
        runCatching {
            ixdaTraList.getOrNull(outIndex)?.let {
                reportGetDuanjuContent(outIndex, it)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Must run before any viewBinding access elsewhere.
        viewBinding = PvHomeRankingsChildBinding.inflate(inflater, container, false)
        return viewBinding.root
    }

    override fun onPause() {
        super.onPause()
        // Exposure is not tracked while the page is paused.
        scrollMonitor?.stopTracking()
    }

    override fun onResume() {
        super.onResume()
        // An enter event is sent on every resume, not only the first one.
        getViewTrack().trackWithFlags(
            "enter_duanju_page",
            buildCommonParams()
        )
        scrollMonitor?.startTracking()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        super.onViewCreated(view, savedInstanceState)
        // 避免重复初始化
        if (!::channelInfo.isInitialized) {
            // Runs only when updateData has not already supplied the channel. A missing or
            // wrong-type argument falls back to a default PvLocalChannelItemModel.
            val serializable = arguments?.getSerializable(channelInfoKey)
            this.channelInfo =
                (serializable as? PvSecondChannelItemModel)?.convertPublicParamToLocalChannelItem()
                    ?: PvLocalChannelItemModel()

            // Missing arguments default to non-local and index 0.
            this.isLocal = arguments?.getBoolean(localDataKey, false) ?: false
            this.parentChannelIndex = arguments?.getInt(channelIndexKey, 0) ?: 0
        }

        // 设置数据和监听器
        setupRecyclerView()

        // The list is set up before loading, and loading is started before the view model state is
        // observed.
        loadInitialData()
        observeViewModelData()
    }

    fun setupRecyclerView() {
        // Registers the ranking delegate and class linker for ZenraRioLocalIxdaTra rows.
        pagingAdapter.registerType(ZenraRioLocalIxdaTra::class.java).withDelegate(homeRankingsItemDelegate)
            .withKotlinClassLinker(::getItemClass)
        val recyclerView = viewBinding.pvRecyclerView
        // 16dp of horizontal padding on both sides, converted to pixels.
        recyclerView.setPadding(ViewUtils.dpFloatToPx(16f).toInt(), 0, ViewUtils.dpFloatToPx(16f).toInt(), 0)
        // Keeps up to 30 off-screen item views ready for reuse.
        recyclerView.setItemViewCacheSize(30)
        recyclerView.isNestedScrollingEnabled = false
        recyclerView.layoutManager =
            LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)

        // Adds 12dp of spacing between items.
        recyclerView.addItemDecoration(
            LinearSpacingDecoration(
                ViewUtils.dpFloatToPx(12f).toInt(),
                0
            )
        )
        // 添加滚动监听，滚动时收起浮窗
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            // While dragging, the main store tab is packed up, the floating view shrinks and both
            // parent paging controls are disabled. Settling or idle re-enables them.
            override fun onScrollStateChanged(pvRecyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(pvRecyclerView, newState)
                val view =
                    (parentFragment?.parentFragment as? PvHomeTabFragment)?.draggableFloatingView

                when (newState) {
                    RecyclerView.SCROLL_STATE_DRAGGING -> {
                        OperationManager.Manager?.dispatchAction(
                            TabAction.PvPackUpAction(
                                PvIMainTabProvider.PvTab.MainStore.index
                            )
                        )
                        view?.shrink()
                        (parentFragment as? PvHomeRankingsFragment)?.setPagerInputEnabled(false)
                        (parentFragment as? PvHomeRankingsFragment)?.setParentPagingEnabled(false)
                    }

                    else -> {
                        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                            // Only idle expands the tab again and restores the floating view after
                            // 3 seconds, and only if it is still visible then.
                            OperationManager.Manager?.dispatchAction(TabAction.PvExpandAction(PvIMainTabProvider.PvTab.MainStore.index))
                            view?.postDelayed({
                                runCatching {
                                    if (view.isVisible) {
                                        view.restore()
                                    }
                                }
                            }, 3000L)
                        }
                        (parentFragment as? PvHomeRankingsFragment)?.setPagerInputEnabled(true)
                        (parentFragment as? PvHomeRankingsFragment)?.setParentPagingEnabled(true)
                    }
                }
            }
        })
        // The refresh layout is configured after the list is set up.
        setupRefreshLayout()
    }

    /**
     * 回滚置顶
     */
    fun scrollToTop() {
        // Does nothing while the skeleton is shown. Otherwise it resets the refresh header and
        // then scrolls to the top.
        if (!isAdapterInitialized()) {
            PvLOG.logWarn(
                logTag,
                "scrollToTop: adapter未初始化，无法滚动"
            )
            return
        }
        viewBinding.pvRefreshLayout.resetRefreshState()
        viewBinding.pvRecyclerView.scrollToTop()
    }
}
