/*
 * Shows one channel of a home feed as a two-column staggered list of ZenraRioLocalSection rows,
 * loaded page by page through PvHomeContentViewModel or, for local tabs, taken from
 * PvHomeLocalCache. The view model's state LiveData drives the refresh layout, the skeleton and
 * the empty view. Each successful page passes through submitData, which filters expired banners
 * and appends to items and the ExposureListAdapter, whose linker picks a delegate per row by
 * componentType. Scroll and touch listeners resize the activity-level header, fade the toolbar
 * shadow, lock or free the parent pager and sync collected flags from PvHomeLocalCache. Exposure
 * and click callbacks share buildBaseParams and avoid repeats through exposedPositions and
 * reportedKeys, which lifecycle callbacks, pull-to-refresh and first pages reset; channelInfo
 * comes from newInstance arguments unless updateChannel set it earlier, and initView resolves it
 * before anything reads it.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.fragment

import app.ixdatra.adapter.BannerAdapter
import app.ixdatra.adapter.BigBannerAdapter
import app.ixdatra.adapter.FeedTitleDelegate
import app.ixdatra.adapter.PvFeedListDelegate
import app.ixdatra.adapter.PvHomeTabCardAdapter
import app.ixdatra.adapter.PvPreviewPlayDelegate
import app.ixdatra.adapter.IxdaTraBaseHolder
import app.ixdatra.adapter.LordeRexRowAdapter
import app.ixdatra.adapter.LordeRexSectionAdapter
import app.ixdatra.adapter.StaggeredItemSpacingDecoration
import app.ixdatra.adapter.ViewTrackEvent
import databinding.FragmentHomeContentBinding
import res.StringRes
import app.density.ViewUtils
import app.libbase.SoldaTiaUtils
import app.AppLaunchInfo
import app.ToastUtil
import app.DimensionUtil
import app.search.ExposureListAdapter
import app.unlock.stat.LocalizedStrings
import app.track.TrackInfo
import app.track.putIfAbsent
import app.track.trackWithFlags
import mine.state.RefreshState
import bus.LiveDataBus
import operation.tab.OperationManager
import operation.tab.TabAction
import skeleton.SkeletonAdapter
import id.ExposureTracker
import id.scrollToTop
import refresh.HomeRefreshHeader
import app.refresh.view.ProgressRefreshHeader
import resources.R
import app.bitmap.BlurTransformation
import androidx.lifecycle.ViewModelProvider.NewInstanceFactory as ViewModelFactory
import androidx.lifecycle.ViewModelProvider
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.gyf.immersionbar.ImmersionBar
import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.business.base.PvFragmentBase
import com.torbedor.read.welriria.main.api.provider.PvIMainTabProvider
import com.torbedor.read.welriria.network.PvNetworkChangeReceiver.PvNetworkStatus
import com.torbedor.read.welriria.ixdatra.feed.impl.db.PvHomeLocalCache
import com.torbedor.read.welriria.ixdatra.feed.impl.player.bean.PvLocalChannelItemModel
import app.zenrario.BannerItemBean
import app.zenrario.ZenraRioLocalIxdaTra
import app.zenrario.ZenraRioLocalSection
import com.torbedor.read.welriria.ixdatra.feed.impl.player.delegate.PvSafeStaggeredGridLayoutManager
import com.torbedor.read.welriria.ixdatra.feed.impl.viewmodel.PvHomeContentViewModel
import org.json.JSONObject
import kotlin.math.abs

/**
 * Implements TrackInfo through getDisplayName and getDisplayType; every tracking call here goes
 * through getViewTrack() with a params object from buildBaseParams.
 */
class PvHomeContentFragment : PvFragmentBase(), TrackInfo {
    /**
     * The argument keys are instance fields, so newInstance reads them from the fresh fragment and
     * initView reads the same values back; both sides must keep using these fields rather than
     * literals.
     */
    private val channelInfoKey = "channel_info"
    private val isLocalKey = "is_local_data"
    private val channelIndexKey = "key_chennel_index"
    /**
     * Passed unchanged to every viewModel.loadPage call; set from arguments in initView or by
     * updateChannel.
     */
    private var channelIndex = 0           // 当前tab索引
    /**
     * When true, initData only reads PvHomeLocalCache and returns before any network check, and
     * buildBaseParams sends it as the "is_local" string.
     */
    private var isLocal: Boolean = false    // 是否本地tab


    private val logTag = "PvHomeContentFragment"
    /**
     * A default MutableSharedFlow has no replay and no buffer, so an emit with no active collector
     * is dropped; the only collector, in observerData, runs only while the view is resumed.
     */
    private val dataFlow = MutableSharedFlow<BannerItemBean>()
    private lateinit var viewBinding: FragmentHomeContentBinding
    private lateinit var viewModel: PvHomeContentViewModel

    // 当前tab的title和key
    private lateinit var channelInfo: PvLocalChannelItemModel

    // 状态栏高度 + dp: 90
    val toolbarHeight: Int by lazy { computeToolbarHeight() }

    // 布局
    private var headerLayout: RelativeLayout? = null

    // 顶部背景
    private var blurBackground: ImageView? = null

    // 曝光上报
    private var exposureTracker: ExposureTracker? = null

    // 已上报曝光的banner下标
    private val exposedPositions = mutableSetOf<Int>()

    // 已上报的 "外层下标_内层下标"，避免重复上报
    private val reportedKeys = mutableSetOf<String>()

    // recyclerView适配器
    private val adapter by lazy { ExposureListAdapter() }

    /**
     * The last banner reported visible by BannerAdapter; onResume shows it again, and submitData
     * drops it when a page does not start with a "banner_roll" section.
     */
    private var pendingItem: BannerItemBean? = null

    // 数据源 列表
    private val items = ArrayList<ZenraRioLocalSection>()

    // 是否为首页（下拉刷新）
    private var isFirstPage = true

    // 状态栏高度 + dp: 202
    private val scrollThreshold =
        DimensionUtil.getStatusBarHeight() + ViewUtils.dpFloatToPx(202).toInt()


    /**
     * The two banner delegates are kept so lifecycle callbacks can start, stop, pause and resume
     * their playback; billboardDelegate receives viewModel.selectedIndex updates.
     */
    private var bannerBigDelegate: BigBannerAdapter? = null
    private var bannerDelegate: BannerAdapter? = null
    private var billboardDelegate: PvFeedListDelegate? = null

    // 监听
    private var scrollListener: RecyclerView.OnScrollListener? = null
    /**
     * Listener references are held only so onDestroy can unregister them from the RecyclerView.
     */
    private var touchListener: RecyclerView.OnItemTouchListener? = null
    /**
     * Non-null only while waiting for connectivity after initData found no network; the observer
     * clears it after its single reload.
     */
    private var networkObserver: Observer<PvNetworkStatus?>? = null

    override fun getDisplayName(): String {
        return "duanju"
    }

    override fun getDisplayType(): String {
        return "短剧页"
    }

    /* ---------- 生命周期 ---------- */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // Inflated without a parent; setImmersive(false) pads the root by toolbarHeight as the
        // default until submitData decides from the first page whether the feed starts with a big
        // banner.
        viewBinding = FragmentHomeContentBinding.inflate(layoutInflater)
        setImmersive(false)
        return viewBinding.root
    }

    /**
     * initView must run first because it resolves channelInfo from arguments and creates
     * viewModel, and both initData and observerData read them.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()  // 初始化视图
        initData()
        observerData()
    }

    override fun onResume() {
        super.onResume()
        // The page-enter event is sent on every resume, not only the first one.
        val trackInfo = getViewTrack()
        val params = buildBaseParams()

        // 推送、横幅进入时的场景参数
        val messageBundle =
            PvIMainTabProvider.getProvider()?.getCurTabIndexBundle(PvIMainTabProvider.PvTab.MainStore.index, true)
        // The scene keys come from the bundle of the MainStore tab; only a "push" or "hengfu"
        // scene_type adds keys, and any other value or a null bundle leaves the base params as
        // they are.
        messageBundle?.let {
            val sceneType = it.getString("scene_type")
            when (sceneType) {
                "push" -> {
                    params.putIfAbsent("scene", "push")
                    params.putIfAbsent(
                        "position_number", it.getString("position_number")
                    )
                    params.putIfAbsent("push_id", it.getString("push_id"))
                }

                "hengfu" -> {
                    params.putIfAbsent("scene", "hengfu")
                }
            }
        }
        trackInfo.trackWithFlags("enter_duanju_page", params)

        // Only done when the real ExposureListAdapter is attached; while the skeleton or no
        // adapter is shown there is nothing to track or play. Clearing reportedKeys lets billboard
        // and preview cards report again after each return to this page.
        if (isAdapterInitialized()) {
            exposureTracker?.startTracking()
            reportedKeys.clear()
            bannerDelegate?.startAutoPlayAll()
            bannerBigDelegate?.resumeAll()
        }

        // Both re-sync with state that may have moved while paused: the scroll position for the
        // shadow alpha, and the collected flags held in PvHomeLocalCache.loadedKeys.
        updateToolbarAlpha()
        refreshVisibleItems()

        pendingItem?.let {
            showPendingItem(it)
        }
    }

    override fun onPause() {
        super.onPause()
        // Mirrors onResume; clearing exposedPositions means every banner index can report its
        // exposure again after the next resume.
        if (isAdapterInitialized()) {
            exposureTracker?.stopTracking()
            exposedPositions.clear()
            bannerDelegate?.stopAutoPlayAll()
            bannerBigDelegate?.pauseAll()
        }

        resetState()
    }

    override fun onDestroyView() {
        // The adapter is detached here, but the lazy adapter instance stays with the fragment, so
        // a recreated view reattaches the same object through initAdapter.
        viewBinding.pvRecyclerView.adapter.let {
            (it as? ExposureListAdapter)?.release()
        }
        viewBinding.pvRecyclerView.adapter = null
        super.onDestroyView()
    }

    /**
     * Runs after onDestroyView, so viewBinding still refers to the last binding and the listener
     * removals below target that RecyclerView.
     */
    override fun onDestroy() {
        super.onDestroy()

        // The observer was registered with viewLifecycleOwner; removing it here also covers the
        // case where the network never came back.
        networkObserver?.let {
            LiveDataBus.get().with("network_changed", PvNetworkStatus::class.java)
                .removeObserver(it)
            networkObserver = null
        }

        // 清理 RecyclerView 的滚动监听器
        scrollListener?.let {
            viewBinding.pvRecyclerView.removeOnScrollListener(it)
            scrollListener = null
        }

        // 清理触摸监听器
        touchListener?.let {
            viewBinding.pvRecyclerView.removeOnItemTouchListener(it)
            touchListener = null
        }

        // Tracking and banner playback are stopped before their references are dropped, so nothing
        // keeps running after the fragment is gone.
        exposureTracker?.stopTracking()
        exposureTracker = null
        bannerDelegate?.stopAutoPlayAll()
        bannerDelegate = null
        bannerBigDelegate?.pauseAll()
        bannerBigDelegate = null
        billboardDelegate = null
        blurBackground = null
        headerLayout = null

        items.clear()
        exposedPositions.clear()
        pendingItem = null

        // 恢复外层容器的滑动
        try {
            // A gesture cut off midway can leave the pager disabled by the touch listener, so it
            // is re-enabled on the way out; any exception is only logged.
            val tabFragment = parentFragment as? PvHomeTabFragment
            tabFragment?.setPagerScrollEnabled(true)
        } catch (e: Exception) {
            PvLOG.logError(logTag, "Final cleanup error: ${e.message}")
        }
    }

    /* ---------- 内部工具 ---------- */
    private fun initData() {
        // Local tabs show whatever the cache holds for channelInfo.key and never start a request
        // from here.
        if(isLocal) {
            // 本地tab，不需要进行数据拉取
            loadLocalData()
            PvLOG.logInfo(logTag, "initData: 本地tab，只取对应本地列表数据，不进行网络请求")
            return
        }

        // Without a network the load waits for observeNetworkChanges, which loads once with the
        // isFirstPage, channelInfo and channelIndex current at that moment.
        if (SoldaTiaUtils.isNetworkAvailable(AppLaunchInfo.getContext())) {

            PvLOG.logError(logTag, "initData: 加载网络数据，channel title: ${channelInfo.title} -- key: ${channelInfo.key}")
            viewModel.loadPage(isFirstPage, channelInfo, channelIndex)
        } else {
            // 无网络时等待网络恢复后再加载
            observeNetworkChanges()
        }
    }

    /**
     * Public entry for switching the channel. Before the fragment is added it only stores the
     * values, and initView then skips the arguments because channelInfo is already initialized;
     * once added it reloads at once as a first page.
     */
    fun updateChannel(isLocal: Boolean, channelInfo: PvLocalChannelItemModel, channelIndex: Int) {
        this.isLocal = isLocal
        this.channelInfo = channelInfo
        this.channelIndex = channelIndex
        this.isFirstPage = true

        if (isAdded) {
            initData()
        }
    }


    private fun observerData() {
        lifecycleScope.launchWhenCreated {
        }

        // 请求状态监听
        viewModel.state.observe(viewLifecycleOwner) { state ->
            PvLOG.logDebug(logTag, "observerData: 网络请求状态: $state")
            // Each branch closes the matching refresh or load-more indicator chosen by
            // state.isRefresh, so the refresh layout is not left spinning after a reply.
            when (state) {
                is RefreshState.FailState -> {
                    // On a failed refresh with nothing shown, the real adapter replaces the
                    // skeleton, so the empty view, whose button calls retryRequest, appears over
                    // an empty list.
                    if (state.isRefresh) {
                        // 1. 失败，关闭加载框
                        viewBinding.pvRefreshLayout.finishRefresh()
                        // 2. 列表无数据时，初始化adapter并显示空布局
                        if (items.isEmpty()) {
                            initAdapter()
                            viewBinding.pvEmptyView.visibility = View.VISIBLE
                        }
                    } else {
                        viewBinding.pvRefreshLayout.finishLoadMore()
                    }
                }

                is RefreshState.LoadingState -> {
                    // The skeleton only replaces an empty list on refresh; a pull-to-refresh over
                    // existing content keeps the current rows visible.
                    viewBinding.pvEmptyView.visibility = View.GONE
                    // 下拉刷新且列表无数据时，显示骨架占位
                    if (state.isRefresh && items.isEmpty()) {
                        showPlaceholderAdapter()
                    }
                }

                is RefreshState.NetErrorState -> {
                    // Same handling as FailState, plus a toast on every network error, for refresh
                    // and load-more alike.
                    if (state.isRefresh) {
                        // 1. 失败，关闭加载框
                        viewBinding.pvRefreshLayout.finishRefresh()
                        // 2. 列表无数据时，初始化adapter并显示空布局
                        if (items.isEmpty()) {
                            initAdapter()
                            viewBinding.pvEmptyView.visibility = View.VISIBLE
                        }
                    } else {
                        viewBinding.pvRefreshLayout.finishLoadMore()
                    }

                    // 3. toast
                    ToastUtil.showText(LocalizedStrings.getString(StringRes.HOME_PAGE_REFRESH_FAILED))
                }

                is RefreshState.SuccessState -> {
                    // loadedKeys lives in PvHomeLocalCache, so a successful refresh discards the
                    // stored collected states for every channel, not only this one.
                    if (state.isRefresh) {
                        //  下拉刷新成功，清除缓存数据
                        PvHomeLocalCache.loadedKeys.clear()
                        // 1. 加载成功，关闭加载框
                        viewBinding.pvRefreshLayout.finishRefresh()

                        initAdapter()

                        // 返回数据为空，且列表没有数据，显示空布局
                        viewBinding.pvEmptyView.visibility =
                            if (state.data.isEmpty() && items.isEmpty()) View.VISIBLE
                            else View.GONE
                    } else {
                        // 关闭加载框
                        viewBinding.pvRefreshLayout.finishLoadMore()
                    }

                    // hasMore false stops further load-more until scrollToTop calls
                    // resetNoMoreData.
                    viewBinding.pvRefreshLayout.setNoMoreData(!state.hasMore)
                    // An empty page submits nothing, so the current items stay, and the clearing
                    // that submitData does for a first page does not happen.
                    if (state.data.isNotEmpty()) submitData(state.data)
                }
            }
        }

        // collectLatest only runs while the view is resumed, so banner emits made while paused are
        // lost; onResume replays pendingItem instead.
        viewLifecycleOwner.lifecycleScope.launchWhenResumed {
            dataFlow.collectLatest { showPendingItem(it) }
        }
    }

    /**
     * Returns if the ExposureListAdapter is already attached; otherwise attaches it and re-enables
     * the refresh and load-more gestures that showPlaceholderAdapter turned off.
     */
    private fun initAdapter() {
        if (isAdapterInitialized()) return
        viewBinding.pvRecyclerView.adapter = adapter
        viewBinding.pvRefreshLayout.let {
            it.setEnableRefresh(true)
            it.setEnableLoadMore(true)
        }
    }

    /**
     * False while the skeleton or no adapter is attached; the lifecycle and scroll handlers check
     * it before touching tracking, banners or rows.
     */
    private fun isAdapterInitialized(): Boolean {
        return viewBinding.pvRecyclerView.adapter is ExposureListAdapter
    }

    // 切换adapter适配器，展示骨架屏，等数据
    private fun showPlaceholderAdapter() {
        // Gestures are disabled so a pull or load-more cannot start another request while the
        // placeholder waits for the first page.
        if (viewBinding.pvRecyclerView.adapter is SkeletonAdapter) return
        val skeletonAdapter = SkeletonAdapter().apply {
            setSkeletonType()
        }

        viewBinding.pvRecyclerView.adapter = skeletonAdapter

        viewBinding.pvRefreshLayout.let {
            it.setEnableRefresh(false)
            it.setEnableLoadMore(false)
        }
    }

    // 滚动到顶部
    fun scrollToTop() {
        // Public entry; does nothing while the skeleton is up. Resetting the no-more-data flag
        // lets load-more run again.
        if (!isAdapterInitialized()) {
            PvLOG.logWarn(logTag, "scrollToTop: adapter未初始化，无法滚动")
            return
        }

        viewBinding.pvRefreshLayout.resetNoMoreData()

        val recyclerView = viewBinding.pvRecyclerView
        recyclerView.scrollToTop()
    }


    private fun loadLocalData() {
        // Looks up the cache by channelInfo.key; a missing or empty list returns without touching
        // items or the empty view, so whatever was shown stays.
        val localDataList = PvHomeLocalCache.getHomeContentCacheMap()[channelInfo.key]
        if (localDataList != null) {
            PvLOG.logDebug(logTag, "loadLocalData: 本地缓存数据大小: ${localDataList.size}")
            if (localDataList.isEmpty()) {
                PvLOG.logDebug(logTag, "loadLocalData: 本地缓存数据为空")
                return
            }
            submitData(localDataList)
        } else {
            PvLOG.logDebug(logTag, "loadLocalData: 没有本地缓存数据")
        }
    }

    // 根据recycler view滚动幅度，更新工具栏阴影alpha
    private fun updateToolbarAlpha() {
        // Only span 0's first visible position is checked, and the alpha only changes while the
        // shadow's visibility is VISIBLE.
        val lm = viewBinding.pvRecyclerView.layoutManager
        val staggeredGridLayoutManager = lm as? StaggeredGridLayoutManager

        viewBinding.pvToolBarShadow.let {
            if (it.visibility != View.VISIBLE) return
        }
        staggeredGridLayoutManager?.let { sgm ->
            val firstVisible = sgm.findFirstVisibleItemPositions(IntArray(sgm.spanCount))
            val firstItemPosition = firstVisible.firstOrNull()

            // With the first row at the top, alpha follows how far that row has scrolled up: for a
            // toolbarHeight of 300 and a first child top of -150 the alpha is 0.5, and any top
            // below -300 gives 1.0.
            if (firstItemPosition == 0) {
                val firstView = viewBinding.pvRecyclerView.getChildAt(0)
                val offset = firstView.top
                if (offset < -toolbarHeight) {
                    viewBinding.pvToolBarShadow.alpha = 1.0f
                } else {
                    viewBinding.pvToolBarShadow.alpha = -offset.toFloat() / toolbarHeight
                }
            } else {
                // Any other first position, including NO_POSITION on an empty list, makes the
                // shadow fully opaque.
                viewBinding.pvToolBarShadow.alpha = 1.0f
            }
        }
    }

    /**
     * With immerse true the content starts at the very top under the toolbar, so the refresh
     * progress bar moves down by toolbarHeight and the shadow is sized to that height. With false
     * the root is padded instead and the shadow goes to ViewUtils.setGone.
     */
    private fun setImmersive(immerse: Boolean) {
        if (immerse) {
            viewBinding.root.setPadding(0, 0, 0, 0)

            (viewBinding.pvRefreshLayout.getRefreshHeader() as? ProgressRefreshHeader)?.progressBar?.translationY =
                toolbarHeight.toFloat()
            viewBinding.pvToolBarShadow.let {
                ViewUtils.setInvisible(it)
            }
            updateToolbarAlpha()

            viewBinding.pvToolBarShadow.layoutParams?.let {
                it.height = toolbarHeight
            }
        } else {
            // For a 63px status bar plus 90dp at density 3 (270px), the root gets 333px of top
            // padding.
            viewBinding.root.setPadding(0, toolbarHeight, 0, 0)

            (viewBinding.pvRefreshLayout.getRefreshHeader() as? ProgressRefreshHeader)?.progressBar?.translationY =
                0f
            viewBinding.pvToolBarShadow.let {
                ViewUtils.setGone(it)
            }
        }
    }

    // 注册监听，网络连接后重新加载，只处理一次
    private fun observeNetworkChanges() {
        // Any earlier observer is removed first, so at most one reload waits for the network.
        networkObserver?.let {
            LiveDataBus.get().with("network_changed", PvNetworkStatus::class.java)
                .removeObserver(it)
        }
        // On CONNECTED_WIFI or CONNECTED_4G it posts loadPage to the UI thread and then
        // unregisters itself; every other status is ignored and it keeps waiting. If activity is
        // null, the load is skipped but the observer is still removed.
        networkObserver = object : Observer<PvNetworkStatus?> {
            override fun onChanged(value: PvNetworkStatus?) {
                when (value) {
                    PvNetworkStatus.CONNECTED_WIFI, PvNetworkStatus.CONNECTED_4G -> {
                        activity?.runOnUiThread {
                            PvLOG.logInfo(
                                logTag,
                                "onChanged: 网络重新连接了，更新数据"
                            )
                            viewModel.loadPage(isFirstPage, channelInfo, channelIndex)
                        }

                        LiveDataBus.get()
                            .with("network_changed", PvNetworkStatus::class.java)
                            .removeObserver(this)
                        networkObserver = null
                    }

                    else -> {}
                }
            }
        }

        // Bound to viewLifecycleOwner, so the registration also ends when the view is destroyed;
        // networkObserver was assigned just above.
        LiveDataBus.get().with(
            "network_changed",
            PvNetworkStatus::class.java
        ).observe(viewLifecycleOwner, networkObserver!!)
    }

    /* ---------- 初始化 ---------- */
    private fun initView() {
        // The empty view sits 50dp below the status bar; its button retries with the current
        // isFirstPage.
        viewBinding.pvEmptyView.let {
            val layoutParams = it.layoutParams as ConstraintLayout.LayoutParams
            layoutParams.topMargin = DimensionUtil.getStatusBarHeight() + ViewUtils.dpFloatToPx(50).toInt()
            it.layoutParams = layoutParams
            it.setButtonClickListener {
                retryRequest()
            }
        }

        PvLOG.logInfo(logTag, "initView: fragment init: ${hashCode()} --- isLocal: $isLocal")
        // Arguments are read only when updateChannel has not already set channelInfo; a missing
        // bundle falls back to isLocal false, a default PvLocalChannelItemModel and index 0.
        if(!this@PvHomeContentFragment::channelInfo.isInitialized) {
            isLocal = arguments?.getBoolean(isLocalKey) ?: false
            val serializable = arguments?.getSerializable(channelInfoKey)
            channelInfo = (serializable as? PvLocalChannelItemModel) ?: PvLocalChannelItemModel()
            channelIndex = arguments?.getInt(channelIndexKey) ?: 0
        }

        // Scoped to this fragment and built by NewInstanceFactory, so PvHomeContentViewModel needs
        // a no-argument constructor.
        viewModel = ViewModelProvider(this, ViewModelFactory()).get(PvHomeContentViewModel::class.java)
        /** header */
        initBlurBackground()
        /** recycler view */
        initRecyclerView()
        /** refresh layout */
        initRefreshLayout()

        // billboardDelegate is assigned inside initRecyclerView, which runs before this observer
        // is registered, so every update reaches it.
        viewModel.selectedIndex.observe(viewLifecycleOwner) { index ->
            billboardDelegate?.setPosition(index!!)
        }
    }


    /*------- initRecyclerView ------- */

    // 初始化RecyclerView，配置布局、Adapter和触摸拦截
    private fun initRecyclerView() {
        // Exposure is reported on every callback, but only visible banners are emitted to
        // dataFlow; the emit runs on the fragment's lifecycleScope, while the collector runs on
        // the view's.
        bannerDelegate = BannerAdapter(
            requireActivity(),
            { index, banner, isVisible ->
                if (isVisible) {
                    lifecycleScope.launch {
                        dataFlow.emit(banner)
                    }
                }
                reportBannerExpose(index, banner)
            },
            {
                reportBannerClick(it)
            }
        )

        // Big banners only report exposure and clicks; they never feed dataFlow or pendingItem.
        bannerBigDelegate = BigBannerAdapter(
            requireActivity(),
            { index, banner, _ ->
                reportBannerExpose(index, banner)
            },
            {
                reportBannerClick(it)
            }
        )

        // All rows share the ZenraRioLocalSection class, so a one-to-many registration plus the
        // linker below picks the delegate for each row. An unlisted or null componentType,
        // "billboard_2_feed" included, goes to PvFeedListDelegate, and LordeRexRowAdapter serves
        // both "limited_1_N" and "billboard_slide_1_N". Each tracking delegate gets its own params
        // object, built from channelInfo as it is at this moment.
        adapter.register(ZenraRioLocalSection::class.java)
            .to(
                bannerDelegate!!,
                bannerBigDelegate!!,
                LordeRexRowAdapter(getViewTrack(), buildBaseParams(), parentFragment as? PvHomeTabFragment),
                PvHomeTabCardAdapter(getViewTrack(), buildBaseParams(), parentFragment as? PvHomeTabFragment),
                LordeRexSectionAdapter.create(getViewTrack(), buildBaseParams()),
                ViewTrackEvent(getViewTrack(), buildBaseParams()),
                FeedTitleDelegate(),
                PvFeedListDelegate(getViewTrack(), buildBaseParams()) { outerIndex, outerItem, innerItem,
                                                                        innerIndex, ixdaTra ->
                    reportBillboardExpose(
                        outerIndex,
                        outerItem,
                        innerItem,
                        innerIndex,
                        ixdaTra
                    )
                }.also { billboardDelegate = it },
                PvPreviewPlayDelegate(getViewTrack(), viewModel, buildBaseParams(), ::reportPreviewExpose)
            )
            .withKotlinClassLinker { _, item ->
                // 按模块类型选择对应的 Delegate
                when (item.componentType) {
                    "billboard_2_feed_title" -> FeedTitleDelegate::class
                    "banner_roll" -> BannerAdapter::class
                    "banner_big_roll12" -> BigBannerAdapter::class
                    "limited_1_N" -> LordeRexRowAdapter::class
                    "billboard_slide_1_N" -> LordeRexRowAdapter::class
                    "billboard_slide_3_N" -> PvHomeTabCardAdapter::class
                    "billboard_slide_3_3" -> ViewTrackEvent::class
                    "billboard_2_3" -> LordeRexSectionAdapter::class
                    "billboard_slide_preview" -> PvPreviewPlayDelegate::class
                    else -> PvFeedListDelegate::class
                }
            }

        // Up to 30 off-screen row views are kept in the view cache, and nested scrolling is turned
        // off for the list.
        viewBinding.pvRecyclerView.apply {
            /* 1. 复用与缓存 */
            setItemViewCacheSize(30)
            setNestedScrollingEnabled(false)

            /* 2. LayoutManager & Decoration */
            layoutManager = PvSafeStaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)

            // Converted from dp to px and passed to the decoration as horizontal padding (24dp),
            // vertical spacing (10dp) and horizontal spacing (16dp) for the two-column grid.
            val horizontalPadding = ViewUtils.dpFloatToPx(24).toInt()
            val verticalSpacing = ViewUtils.dpFloatToPx(10).toInt()
            val horizontalSpacing = ViewUtils.dpFloatToPx(16).toInt()
            addItemDecoration(
                StaggeredItemSpacingDecoration(horizontalPadding, verticalSpacing, horizontalSpacing)
            )

            /* 3. 自定义 touch 拦截器 */
            touchListener = object : RecyclerView.OnItemTouchListener {
                // Start point of the current gesture; each MOVE measures its total travel since
                // DOWN.
                private var downX = 0f
                private var downY = 0f
                override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                    when (e.action) {
                        // Every new gesture starts with the pager locked. It is unlocked once a
                        // MOVE is judged horizontal, when the gesture ends, or in onDestroy.
                        MotionEvent.ACTION_DOWN -> {
                            downX = e.x
                            downY = e.y
                            // DOWN 禁止父容器拦截
                            rv.parent.requestDisallowInterceptTouchEvent(true)
                            (parentFragment as? PvHomeTabFragment)?.setPagerScrollEnabled(false)
                        }

                        MotionEvent.ACTION_MOVE -> {
                            val dx = e.x - downX
                            val dy = e.y - downY
                            // A MOVE counts as vertical unless horizontal travel beats vertical by
                            // more than 30px. With dx 50 and dy 25, 25 > 20, so it stays vertical;
                            // with dx 80 and dy 20, 20 > 50 is false, so the pager is freed. Any
                            // move with |dx| of 30 or less is vertical.
                            if (abs(dy) > abs(dx) - 30) {
                                // 竖滑 → 父不拦，关闭外层滑动
                                rv.parent.requestDisallowInterceptTouchEvent(true)
                                (parentFragment as? PvHomeTabFragment)?.setPagerScrollEnabled(false)
                            } else {
                                // 水平 → 解除上面的限制
                                rv.parent.requestDisallowInterceptTouchEvent(false)
                                (parentFragment as? PvHomeTabFragment)?.setPagerScrollEnabled(true)
                            }
                        }

                        MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                            rv.parent.requestDisallowInterceptTouchEvent(false)
                            (parentFragment as? PvHomeTabFragment)?.setPagerScrollEnabled(true)
                        }
                    }
                    // Always returns false, so the RecyclerView and its children still get every
                    // event; the listener only steers the parent.
                    return false // 不消费事件
                }

                override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) = Unit

                // Requests from children to disallow interception are ignored by this listener.
                override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) =
                    Unit
            }.also { addOnItemTouchListener(it) }
        }
    }


    /*------- initHeadBlur ------- */
    private fun initBlurBackground() {
        // 直接用 window.findViewById，不用 binding
        val mainTabView: View = requireActivity().window.decorView

        // Looked up on the activity's decor view, so these are activity-level views; either can be
        // null if the window has no such id, and every later use is null-safe.
        headerLayout = mainTabView.findViewById(R.id.home_header_layout)
        blurBackground = mainTabView.findViewById(R.id.home_blur_background)

        blurBackground?.let { iv ->
            iv.visibility = View.VISIBLE
            // The header drawable is loaded with a BlurTransformation of radius 25f into the
            // background view.
            Glide.with(requireActivity()).load(R.drawable.home_header_bg)
                .apply(RequestOptions.bitmapTransform(BlurTransformation(requireContext(), 25f)))
                .into(iv)
        }

        headerLayout?.visibility = View.VISIBLE

        // Registering here adds the scroll listener before initRecyclerView sets the layout
        // manager and adapters.
        initScrollListener()
    }

    /* 监听recyclerview滚动，动态调整shadow、header */
    private fun initScrollListener() {
        scrollListener = object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(pvRecyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(pvRecyclerView, newState)
                // Scroll states are ignored until the real adapter is attached.
                if (!isAdapterInitialized()) return

                when (newState) {
                    // Dragging collapses the floating UI with a pack-up action for the MainStore
                    // tab and a shrink of the parent's floating view; the cast requires
                    // parentFragment to be a PvHomeTabFragment.
                    RecyclerView.SCROLL_STATE_DRAGGING -> {
                        OperationManager.Manager?.dispatchAction(
                            TabAction.PvPackUpAction(PvIMainTabProvider.PvTab.MainStore.index)
                        )

                        (parentFragment as PvHomeTabFragment).draggableFloatingView?.shrink()
                    }

                    // On idle, the float expands after OperationManager's delay, collected flags
                    // are re-synced for the rows on screen, and the floating view is restored
                    // 3000ms later.
                    RecyclerView.SCROLL_STATE_IDLE -> {
                        OperationManager.Manager
                            ?.delayExpandFloatOperationStatus(index = PvIMainTabProvider.PvTab.MainStore.index)
                        refreshVisibleItems()

                        // 停止滚动3秒后恢复悬浮窗
                        (parentFragment as PvHomeTabFragment).draggableFloatingView?.postDelayed({
                            // The delayed block reads parentFragment again, and runCatching
                            // absorbs a failed cast if the fragment has been detached by then;
                            // restore only happens if the view is still VISIBLE.
                            runCatching {
                                val tabFragment = parentFragment as PvHomeTabFragment
                                val floatingView = tabFragment.draggableFloatingView
                                if (floatingView != null && floatingView.visibility == View.VISIBLE) {
                                    floatingView.restore()
                                }
                            }
                        }, 3000L)
                    }
                }
            }

            override fun onScrolled(pvRecyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(pvRecyclerView, dx, dy)
                // The shadow alpha is updated before the adapter check, so it also follows
                // scrolling while the skeleton is shown.
                updateToolbarAlpha()
                if (!isAdapterInitialized()) return

                // Header height shrinks one-for-one with scroll: with a scrollThreshold of 700 and
                // an offset of 250 it is 450, and from offset 700 on it stays 0.
                val headScroll = pvRecyclerView.computeVerticalScrollOffset()

                val height =
                    scrollThreshold - headScroll.coerceAtMost(scrollThreshold)

                // 实时更新 layoutHeader 的高度
                headerLayout?.let { header ->
                    val layoutParams = header.layoutParams
                    layoutParams?.let { params ->
                        params.height = height
                    }
                    // Reassigning the params object makes the header lay out again with the new
                    // height.
                    header.layoutParams = layoutParams
                }

                // At 10px or less the header is hidden outright instead of being drawn a few
                // pixels tall.
                if (height <= 10) {
                    headerLayout?.visibility = View.GONE
                } else {
                    headerLayout?.visibility = View.VISIBLE
                }
            }
        }

        scrollListener?.let { viewBinding.pvRecyclerView.addOnScrollListener(it) }
    }

    /*------- initRefreshLayout ------- */
    private fun initRefreshLayout() {

        viewBinding.pvRefreshLayout.let {

            // HomeRefreshHeader is only set when the layout has a context.
            it.context?.let { context ->
                it.setRefreshHeader(HomeRefreshHeader(context))
            }

            // Load-more starts by itself near the end of the list.
            it.setEnableAutoLoadMore(true)

            // 设置下拉刷新回调 - 重置并加载首页数据
            it.setOnRefreshListener {
                // Pull-to-refresh clears the banner exposure history and marks the next result as
                // a first page, which makes submitData clear items.
                exposedPositions.clear()
                isFirstPage = true
                viewModel.loadPage(true, channelInfo, channelIndex)
            }

            // 设置上拉加载更多回调 - 加载下一页数据
            it.setOnLoadMoreListener {
                // The success handler passes no page flag to submitData; the isFirstPage value set
                // here is what makes the next page append.
                isFirstPage = false
                viewModel.loadPage(false, channelInfo, channelIndex)
            }
        }
    }

    // 提交新的数据到列表
    private fun submitData(data: List<ZenraRioLocalSection>) {
        // 过滤掉不在有效期内的轮播图
        val filterData = filterExpiredBanners(data)

        // If every section was dropped as expired, nothing changes: items, the adapter and the
        // empty view stay as they were.
        if (filterData.isEmpty()) return

        // pendingItem only survives while the newest page begins with a "banner_roll" section.
        if (!isFirstBannerRoll(filterData)) {
            pendingItem = null
            resetState()
        }

        // 初始化曝光上报工具
        if (exposureTracker == null) {
            // Created once, on the first non-empty data, and bound to the RecyclerView.
            initExposureTracker()
        }

        // filterData is non-empty at this point, so this hides the empty view.
        viewBinding.pvEmptyView.visibility =
            if (filterData.isEmpty()) View.VISIBLE else View.GONE

        initAdapter()


        // 首页数据：首个模块是否为大广告图决定是否沉浸式
        if (isFirstPage) {
            // A first page replaces the list and decides immersion: only a leading
            // "banner_big_roll12" section lets the content run under the toolbar.
            items.clear()
            setImmersive(isFirstBigBanner(filterData))
        }

        // setData gets the appended range: with 20 items held and a page of 8, start is 20 and
        // count 8; after a first page, start is 0.
        val start = items.size
        val count = filterData.size


        items.addAll(filterData)
        PvLOG.logDebug(logTag, "doResult: start: $start, count: $count")
        adapter.setData(start, count, items)

        if (isFirstPage) {
            // Restarting the tracker on a first page makes it scan the new rows, and the billboard
            // and preview repeat check starts over.
            exposureTracker?.stopTracking()
            exposureTracker?.startTracking()
            reportedKeys.clear()
        } else {
            PvLOG.logDebug("TAG_test", "doResult: data result load more ")
        }
    }

    // 起止时间任一不大于0时视为长期有效
    private fun filterExpiredBanners(data: List<ZenraRioLocalSection>): List<ZenraRioLocalSection> {
        // Only "banner_roll" sections are filtered; every other section passes through as the same
        // object, and a banner section with a null items list is kept as a copy with null items.
        return data.mapNotNull { item ->
            var itemResult: ZenraRioLocalSection? = item
            if ("banner_roll" == item.componentType) {
                val filteredInnerData = item.items?.filter { banner ->
                    val start = banner.startTime ?: 0L
                    val end = banner.endTime ?: 0L

                    // When both times are positive the range is inclusive: start 1000 and end 2000
                    // keep the banner at now 1500 or 2000 and drop it at 2001.
                    val isValid = if (start > 0 && end > 0) {
                        val now = System.currentTimeMillis()
                        now in start..end
                    } else {
                        true
                    }

                    PvLOG.logInfo(logTag, "getHomeContentListFilter: banner: title: ${banner.title} - startTime: ${banner.startTime} - endTime: ${banner.endTime}, isValid: $isValid")
                    isValid
                }
                PvLOG.logInfo(logTag, "getHomeContentListFilter: 有效期内Banner $filteredInnerData")
                // 如果过滤后列表为空，就返回 null（整个 item 被丢弃）
                itemResult =
                    if (filteredInnerData != null && filteredInnerData.isEmpty()) null else item.copy(
                        items = filteredInnerData
                    )
            }

            itemResult
        }
    }

    // 判断数据源内首个模块是否是广告图
    private fun isFirstBannerRoll(data: List<ZenraRioLocalSection>): Boolean {
        val firstItem = data.firstOrNull()
        // Used by submitData to decide whether pendingItem is kept.
        return firstItem?.componentType == "banner_roll"
    }

    private fun isFirstBigBanner(data: List<ZenraRioLocalSection>): Boolean {
        val firstItem = data.firstOrNull()
        // Decides the setImmersive call for a first page.
        return firstItem?.componentType == "banner_big_roll12"
    }

    private fun initExposureTracker() {
        // The callback gets the outer row position and the inner card position;
        // handleExposureEvent does all further filtering.
        exposureTracker = ExposureTracker(viewBinding.pvRecyclerView, 0.5f) { outer, inner ->
            handleExposureEvent(outer, inner)
        }
    }

    private fun showPendingItem(item: BannerItemBean) {
        // Stored so onResume can show it again; only the header visibility changes here.
        pendingItem = item
        headerLayout?.visibility = View.VISIBLE
    }

    // 公共埋点参数
    private fun buildBaseParams(): JSONObject {
        // A new JSONObject per call, so callers can add keys without affecting one another; it
        // reads channelInfo, which must already be set.
        val params = JSONObject()
        params.putIfAbsent("bar_tab", "PvHome")
        params.putIfAbsent("top_tab", channelInfo.title)
        params.putIfAbsent("top_tab_type", channelInfo.key)
        params.putIfAbsent("is_local", isLocal.toString())
        return params
    }

    private fun reportBannerClick(data: BannerItemBean) {
        val params = buildBaseParams()
        params.putIfAbsent("banner_url", data.routePath)
        params.putIfAbsent("banner_id", data.id)
        params.putIfAbsent("position", "banner")
        getViewTrack().trackWithFlags("click_duanju_content", params)
    }

    // 同一下标只上报一次，onPause 时重置
    private fun reportBannerExpose(selectIndex: Int, data: BannerItemBean) {
        // Keyed by banner index only, and BannerAdapter and BigBannerAdapter share this set, so
        // index 0 reported by one suppresses index 0 of the other until the set is cleared.
        if (exposedPositions.contains(selectIndex)) return
        val params = buildBaseParams()
        params.putIfAbsent("banner_url", data.routePath)
        params.putIfAbsent("banner_id", data.id)
        params.putIfAbsent("position", "banner")
        getViewTrack().trackWithFlags("get_duanju_content", params)
        exposedPositions.add(selectIndex)
    }

    /**
     * Reports rows seen by ExposureTracker; no repeat check is kept here.
     */
    private fun handleExposureEvent(outerIndex: Int, innerIndex: Int) {
        PvLOG.logDebug(logTag, "handleExposureEvent: 曝光： ${channelInfo.title} --- isLocal: $isLocal")
        if (outerIndex == ExposureTracker.NO_POSITION) return

        // Positions past adapter.items are dropped; the cast expects every adapter item to be a
        // ZenraRioLocalSection.
        if (outerIndex >= adapter.items.size) return
        val item = adapter.items[outerIndex] as ZenraRioLocalSection

        val type = item.componentType
        // Rows without a componentType are skipped; title rows and "banner_roll" rows are left out
        // next, since banners report through their own callback.
        if (type.isNullOrEmpty()) return

        // 过滤掉不需要上报的类型
        if (type == "billboard_2_feed_title" || type == "banner_roll") return

        val params = buildBaseParams()
        params.putIfAbsent("position_id", item.id)

        // For "billboard_2_feed", a selectedIndex that is null or anything but -1 gives outerIndex
        // minus selectedIndex, with null counted as 0: outer 12 with selected 5 reports 7. Exactly
        // -1, and every other type, use innerIndex+1, or outerIndex+1 without an inner position,
        // so inner 2 reports "3".
        val formattedPosition = if (type == "billboard_2_feed") {
            val selectedIndex = viewModel.selectedIndex.value
            if (selectedIndex == null || selectedIndex != -1) {
                outerIndex - (viewModel.selectedIndex.value ?: 0)
            } else {
                if (innerIndex == ExposureTracker.NO_POSITION) outerIndex + 1 else innerIndex + 1
            }
        } else {
            if (innerIndex == ExposureTracker.NO_POSITION) outerIndex + 1 else innerIndex + 1
        }

        params.putIfAbsent("position_number", formattedPosition.toString())
        params.putIfAbsent("position", item.title)

        // "billboard_2_feed" rows report their first ixdaTra unless it isBillboard; other types
        // report only when there is an inner position whose item has a non-null ixdaTraId.
        if (type == "billboard_2_feed") {
            val ixdaTra = item.shortPlayerList?.getOrNull(0)
            if (ixdaTra != null && !ixdaTra.isBillboard()) {
                params.putIfAbsent("duanju_name", ixdaTra.ixdaTraName)
                params.putIfAbsent("duanju_id", ixdaTra.ixdaTraId)
                if (ixdaTra.isPreferred()) {
                    params.putIfAbsent("is_preferred", true)
                }
                params.putIfAbsent("chain_id", ixdaTra.requestId)
                getViewTrack().trackWithFlags("get_duanju_content", params)
            }
        } else if (innerIndex != -1) {
            val ixdaTraId = item.shortPlayerList?.getOrNull(innerIndex)?.ixdaTraId
            if (ixdaTraId != null) {
                item.shortPlayerList?.getOrNull(innerIndex)?.let { ixdaTra ->
                    params.putIfAbsent("duanju_name", ixdaTra.ixdaTraName)
                    params.putIfAbsent("duanju_id", ixdaTra.ixdaTraId)
                    if (ixdaTra.isPreferred()) {
                        params.putIfAbsent("is_preferred", true)
                    }
                    params.putIfAbsent("chain_id", ixdaTra.requestId)
                }
                getViewTrack().trackWithFlags("get_duanju_content", params)
            }
        }
    }

    // 可见区域内同步收藏状态，变化时刷新对应 item
    private fun refreshVisibleItems() {
        // Applies PvHomeLocalCache.loadedKeys to the rows on screen; nothing happens without a
        // staggered layout manager, the real adapter or at least one stored key.
        val lm = viewBinding.pvRecyclerView.layoutManager as? StaggeredGridLayoutManager ?: return
        if (!isAdapterInitialized()) return

        if (PvHomeLocalCache.loadedKeys.isEmpty()) return

        val spanCount = lm.spanCount
        val positions = IntArray(spanCount)
        val lastPositions = IntArray(spanCount)

        lm.findFirstVisibleItemPositions(positions)
        lm.findLastVisibleItemPositions(lastPositions)

        if (spanCount == 0) return

        val firstVisible = positions.minOrNull() ?: return
        // Scans from the smallest first visible position to the largest last visible one across spans.
        // Rows in that range without a bound holder are skipped.
        val lastVisible = lastPositions.maxOrNull() ?: return
        if (firstVisible > lastVisible) return

        for (i in firstVisible..lastVisible) {
            val holder = viewBinding.pvRecyclerView.findViewHolderForAdapterPosition(i) ?: continue

            val item = adapter.items.getOrNull(i) as? ZenraRioLocalSection ?: continue
            // Row types with nested cards update each card's collected flag and redraw just that
            // card; "billboard_2_feed" checks its first ixdaTra and redraws the whole row. Other
            // types are left alone.
            when (item.componentType) {
                "billboard_slide_1_N",
                "billboard_2_3",
                "limited_1_N",
                "billboard_slide_3_3" -> {
                    item.shortPlayerList?.forEachIndexed { idx, sub ->
                        val key = sub.ixdaTraId ?: return@forEachIndexed
                        // Example: with loadedKeys holding "a" to true, a card at idx 2 keyed "a"
                        // with collected false is set to true, and refreshNestedItem(2) runs when
                        // the holder is an IxdaTraBaseHolder.
                        if (PvHomeLocalCache.loadedKeys.containsKey(key)) {
                            val storedState = PvHomeLocalCache.loadedKeys[key]
                            if (storedState != sub.collected) {
                                sub.collected = storedState
                                // 刷新对应的子布局
                                (holder as? IxdaTraBaseHolder)?.let { wc ->
                                    wc.refreshNestedItem(idx)
                                }
                            }
                        }
                    }
                }

                "billboard_2_feed" -> {
                    val key = item.shortPlayerList?.firstOrNull()?.ixdaTraId ?: continue
                    if (PvHomeLocalCache.loadedKeys.containsKey(key)) {
                        val storedState = PvHomeLocalCache.loadedKeys[key]
                        val current = item.shortPlayerList?.firstOrNull()?.collected
                        if (current != storedState) {
                            item.shortPlayerList?.firstOrNull()?.collected = storedState
                            adapter.notifyItemChanged(i)
                        }
                    }
                }
            }
        }
    }

    private fun resetState() {
    }

    // 重新请求数据
    private fun retryRequest() {
        // Reuses the current isFirstPage, so after a refresh that failed on an empty list it asks
        // for the first page again.
        viewModel.loadPage(isFirstPage, channelInfo, channelIndex)
    }

    companion object {
        /**
         * The fragment's own key fields are used, so initView reads the arguments back under the
         * same keys.
         */
        fun newInstance(channel: PvLocalChannelItemModel, isLocal: Boolean, position: Int): PvHomeContentFragment {
            val fragment = PvHomeContentFragment()
            val bundle = Bundle()
            bundle.putSerializable(fragment.channelInfoKey, channel)
            bundle.putBoolean(fragment.isLocalKey, isLocal)
            bundle.putInt(fragment.channelIndexKey, position)
            fragment.arguments = bundle
            return fragment
        }
    }

    // 状态栏高度 + 90dp
    private fun computeToolbarHeight(): Int {
        // Example: a 63px status bar plus 90dp at density 3 (270px) gives 333px; the lazy
        // toolbarHeight computes it once.
        val statusBarHeight = ImmersionBar.getStatusBarHeight(this)
        val toolbar = ViewUtils.dpFloatToPx(90).toInt()
        return statusBarHeight + toolbar
    }

    // 榜单小卡曝光上报
    private fun reportBillboardExpose(
        outerIndex: Int, outerItem: ZenraRioLocalSection?, innerItem: ZenraRioLocalSection?,
        innerIndex: Int, ixdaTra: ZenraRioLocalIxdaTra
    ) {
        // Called by PvFeedListDelegate for each card it reports; the repeat key is built from the
        // outer and inner index, such as "4_2", and shares reportedKeys with preview exposures.
        PvLOG.logDebug("RankingCard", "handleBillboardCardExpose: 小卡曝光： outIndex: $outerIndex out title: ${outerItem?.title} "
                + "\n innerIndex: $innerIndex -- inner: ${ixdaTra.ixdaTraName}")
            val exposureKey = "${outerIndex}_$innerIndex"
            // 如果上报过，则不重复上报
            if (reportedKeys.contains(exposureKey)) {
                PvLOG.logDebug("RankingCard", "handleBillboardCardExpose: 已经上报过了")
                return
            }
        // position_number is the raw outerIndex, while card_position_number is innerIndex+1, so
        // outer 4 with inner 2 sends "4" and "3". If a put throws, the keys after it are skipped,
        // but the event is still sent.
        val params = buildBaseParams().apply {
            putIfAbsent("position_id", outerItem?.id)
            putIfAbsent("position_number", outerIndex.toString())
            putIfAbsent("position", outerItem?.title)
            try {
                put("card_name", innerItem?.title)
                put("duanju_name", ixdaTra.ixdaTraName)
                put("duanju_id", ixdaTra.ixdaTraId)
                put("card_position_number", (innerIndex + 1).toString())
                if (ixdaTra.isPreferred()) putIfAbsent("is_preferred", true)
                put("chain_id", ixdaTra.requestId)
            } catch (e: Throwable) {
            }
        }
            // The key is recorded before sending, so a card reports at most once until
            // reportedKeys is cleared on resume or on a first page.
            reportedKeys.add(exposureKey)
        getViewTrack().trackWithFlags("get_duanju_content",
            params)
    }


    // 预约剧曝光上报
    private fun reportPreviewExpose(outerIndex: Int,
        innerIndex: Int,
        itemData: ZenraRioLocalSection,
        ixdaTra: ZenraRioLocalIxdaTra
    ) {

        // Called by PvPreviewPlayDelegate; it uses the same "outer_inner" key format in
        // reportedKeys as the billboard cards.
        PvLOG.logDebug(logTag, "handlePreviewExpose: 预约剧曝光：outIndex: $outerIndex - out title: ${itemData.title} \n innerIndex: $innerIndex -- 剧名: ${ixdaTra.ixdaTraName}")
            val exposureKey = "${outerIndex}_$innerIndex"
            // 如果上报过，则不重复上报
            if (reportedKeys.contains(exposureKey)) {
                return
            }
        // position is fixed to "reservation" and position_number is innerIndex+1; outerIndex only
        // feeds the repeat key.
        val params = buildBaseParams().apply {
            putIfAbsent("position_id", itemData.id)
            putIfAbsent("position_number", (innerIndex + 1).toString())
            putIfAbsent("position", "reservation")
            try {
                put("duanju_name", ixdaTra.ixdaTraName)
                put("duanju_id", ixdaTra.ixdaTraId)
            } catch (e: Throwable) {
            }
        }

            reportedKeys.add(exposureKey)
            getViewTrack().trackWithFlags("get_duanju_content",
                params)
    }
}
