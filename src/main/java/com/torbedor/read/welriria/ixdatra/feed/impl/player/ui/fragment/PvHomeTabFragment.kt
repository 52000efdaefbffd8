/*
 * Runs the home tab: a pager of content channels with a tab strip, a search box that cycles hot
 * words, welfare and VIP entrances, and a floating pay-retention ball. onViewCreated adds the
 * account listener, then runs initViews, observeData and initData in that order. initData renders
 * cached channels first and then asks PvContentTabViewModel for server data. The tabState observer
 * chooses between the skeleton, the empty view and renderChannels. onResume chains the startup
 * popups on the shared main-thread handler: the login-bind dialog, else notification guidance
 * gated on the AB ready flag, else the delayed operation popup, with companion flags limiting
 * cold-launch popups to one per day.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.fragment

import app.abtest.getABTestValueProvider
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import bus.LiveDataBus
import com.torbedor.read.welriria.PvDraggableFloatingView
import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.account.api.requireAccount
import com.torbedor.read.welriria.business.base.PvFragmentBase
import com.torbedor.read.welriria.common_business.ab.test.api.PvABTest
import com.torbedor.read.welriria.common_business.ab.test.api.getCurrentValue
import com.torbedor.read.welriria.ext.setDebounceClickListener
import com.torbedor.read.welriria.main.api.provider.PvIMainTabProvider
import com.torbedor.read.welriria.network.PvNetworkChangeReceiver
import com.torbedor.read.welriria.router.annotation.Module
import com.torbedor.read.welriria.router.annotation.Route
import com.torbedor.read.welriria.router.api.PvRouter
import com.torbedor.read.welriria.ixdatra.feed.impl.db.PvHomeLocalCache
import com.torbedor.read.welriria.ixdatra.feed.impl.player.bean.PvHotWords
import com.torbedor.read.welriria.ixdatra.feed.impl.player.bean.PvLocalChannelItemModel
import com.torbedor.read.welriria.ixdatra.feed.impl.player.repository.PvHistoryInfoRepository
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.vm.PvContentTabViewModel
import app.libbase.SoldaTiaUtils
import app.libbase.PvRefreshable
import app.ui.binding.HomeTabBinding
import app.ixdatra.adapter.StaggeredItemSpacingDecoration
import ids.ViewIds
import indicatorhelper.MagicIndicatorHelper
import indicators.IndicatorViewImpl
import indicators.LinePagerIndicator
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import account.LoginBindProvider
import app.account.LoginSource
import navigator.CommonNavigator
import navigatorapi.IndicatorView
import navigatorapi.NavigatorAdapter
import navigatorapi.TitleView
import app.ctx.MainProvider
import app.ctx.NotifyProvider
import account.MineProvider
import app.ctx.PvOpportunity
import operation.tab.OperationManager
import org.json.JSONObject
import app.search.PvHomeTabPagerAdapter
import app.incentive.IncentiveCfgRouter
import app.incentive.PayProviderRouter
import pay.options.PvPayOptions
import app.theme.ColorRes
import app.theme.IdRes
import res.StringRes
import skeleton.SkeletonAdapter
import app.unlock.stat.LocalizedStrings
import app.tabs.TabItemView
import mine.state.MessageState
import time.TimeFormatter
import app.track.Trackable
import app.track.ViewTrack
import app.track.ViewTrackBase
import app.track.putIfAbsent
import app.track.trackWithFlags
import app.alvefen.AlveFenListener
import app.ActivityStack
import app.AppLaunchInfo
import app.DateUtil
import app.ForegroundMonitor
import app.DimensionUtil
import app.ToastUtil
import app.density.ViewUtils

@Route(path = "/main/feed_module/PvHomeTabFragment")
@Module("feed_module")
class PvHomeTabFragment : PvFragmentBase(), PvRefreshable {
    private val TAG = "HomeTab"

    /**
     * Resolves the page the pager shows from the adapter at the current index and calls that
     * page's own scroll method. Rankings pages use scrollCurrentToTop; any other page type is only
     * logged. Any exception, including the lateinit binding not yet being set, is caught and
     * logged, so a double tap never crashes the tab.
     */
    override fun handleTabDoubleClickScrollToTop() {
        try {
            // The safe cast gives null when no adapter is set yet (before the first
            // renderChannels, or after onDestroy clears it), and that case falls into the else
            // branch.
            val currentFragment = (binding.soldaTiaPager.adapter as? PvHomeTabPagerAdapter)
                ?.getFragment(binding.soldaTiaPager.currentItem)
            PvLOG.logDebug(
                "scroll_top",
                "handleTabDoubleClickScrollToTop: 当前Fragment: $currentFragment"
            )

            when (currentFragment) {
                is PvHomeContentFragment -> {
                    PvLOG.logDebug(
                        "scroll_top",
                        "handleTabDoubleClickScrollToTop: 是HomeContentFragment，执行滚动到顶部"
                    )
                    currentFragment.scrollToTop()
                }

                is PvCategoryFragment -> {
                    PvLOG.logDebug(
                        "scroll_top",
                        "handleTabDoubleClickScrollToTop: 是CategoryFragment，执行滚动到顶部"
                    )
                    currentFragment.scrollToTop()
                }

                is PvHomeRankingsFragment -> {
                    PvLOG.logDebug(
                        "scroll_top",
                        "handleTabDoubleClickScrollToTop: 是HomeRankingsFragment，执行滚动到顶部"
                    )
                    currentFragment.scrollCurrentToTop()
                }

                else -> {
                    PvLOG.logDebug(
                        "scroll_top",
                        "handleTabDoubleClickScrollToTop: 不是HomeContentFragment，类型: ${currentFragment?.javaClass?.simpleName}"
                    )
                }
            }
        } catch (e: Exception) {
            PvLOG.logError(
                "scroll_top",
                "handleTabDoubleClickScrollToTop: 出错 ${e.message}"
            )
        }
    }

    /**
     * Set in onCreateView; because it is lateinit, any method reading it before then throws.
     */
    internal lateinit var binding: HomeTabBinding
    /**
     * Created on the first renderChannels and reused by later renders, so later data refreshes go
     * through setData on the same adapter; onDestroy releases it and detaches it from the pager.
     */
    private var channelAdapter: PvHomeTabPagerAdapter? = null
    /**
     * Scoped to this fragment through ViewModelProvider(this) and created on first access, so its
     * state outlives view recreation while the fragment lives.
     */
    private val contentViewModel: PvContentTabViewModel by lazy {
        ViewModelProvider(this).get(PvContentTabViewModel::class.java)
    }

    /**
     * Holds the channels last rendered. The navigator adapter, tab title views and the onResume
     * channel lookup read it. The state handlers check whether it is empty to decide if an error
     * may replace content.
     */
    private val channelList = arrayListOf<PvLocalChannelItemModel>()

    // 标记骨架屏是否已被隐藏
    private var skeletonHidden = false

    /**
     * Status bar height plus 202dp, used as the top background height; for example a 72px status
     * bar at density 3 gives 72 + 606 = 678px.
     */
    private val toolbarHeight = DimensionUtil.getStatusBarHeight() +
            ViewUtils.dpToPx(202f).toInt()

    /**
     * Full hot-word objects from the latest emission, which openSearchPage passes to the search
     * page.
     */
    private val hotWords = arrayListOf<PvHotWords>()

    /**
     * Main-looper handler shared by the operation-popup and notification-popup runnables; both are
     * cancelled on it in onDestroy.
     */
    private val handler = Handler(Looper.getMainLooper())

    // Latest ready state reported by the AB test provider.
    private var abReady = false

    /**
     * 账号改变时触发网络请求
     */
    private fun onAccountChanged(
        event: AlveFenListener.UsrEvent
    ) {
        // Only AlveFenEvent is handled. An empty old value is treated as a new registration, and
        // history and channels are not reloaded.
        when (event) {
            is AlveFenListener.PvAlveFenEvent -> {
                // 清除本地缓存
                PvHomeLocalCache.loadedKeys.clear()
                // With no incentive provider registered the refresh is skipped and the rest of the
                // handler still runs.
                IncentiveCfgRouter.getIncentiveCfgProviderOrNull()?.refresh()
                PvLOG.logDebug(
                    "PvHistoryInfoRepository",
                    "切换账号，重新请求历史记录:old: ${event.old} - new: ${event.new}"
                )
                if (event.old.isNotEmpty()) {
                    // 重新请求历史记录接口
                    PvHistoryInfoRepository.loadHistoryProgressInfo()
                    // 重新调用频道接口
                    try {
                        // LiveData values set inside loadChannelData must be set on the main
                        // thread, so the reload is posted to the UI thread. requireActivity throws
                        // when the fragment is not attached, and the catch logs that instead of
                        // crashing.
                        requireActivity().runOnUiThread {
                            // The reset runs before the channel request in the same posted block,
                            // so it always precedes the new load.
                            PvCategoryFragment.reset()
                            loadChannelData()
                        }
                    } catch (e: Exception) {
                        PvLOG.logError(TAG, ": ${e.message}")
                    }
                } else {
                    PvLOG.logDebug(
                        "PvHistoryInfoRepository",
                        "old 为空，新注册用户，这里不用重新请求 "
                    )
                }

                // 重置运营位弹窗时间
                OperationManager.resetTimer("切换账号")
            }
        }
    }
    /**
     * Kept as one instance so the same object goes to addLoginListener in onViewCreated and to
     * removeLoginListener in onDestroy; a new lambda would not match on removal.
     */
    private val accountListener = AlveFenListener { event -> onAccountChanged(event) }

    /**
     * VIP状态变化处理
     */
    private fun onVipStatusChanged(changed: Boolean) {
        // Only a true payload reloads channels; a false emission is ignored.
        if (changed) {
            PvLOG.logDebug("VIP_Status", "VIP状态发生变化，刷新频道数据")

            // 重新调用频道接口
            loadChannelData()
        }
    }
    /**
     * Kept as a single instance so it can be handed both to observe and to removeObserver.
     */
    private val vipStatusObserver = Observer<Boolean> { changed -> onVipStatusChanged(changed) }

    /**
     * Inflates with the fragment's own layoutInflater; the passed inflater and container are not
     * used, and the view is not attached here.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = HomeTabBinding.inflate(layoutInflater)
        return binding.root
    }

    /**
     * Undoes what onViewCreated and observeData registered outside the view lifecycle and cancels
     * both pending runnables, so no popup work runs after the fragment is gone.
     */
    override fun onDestroy() {
        super.onDestroy()

        // Otherwise a pending operation popup could still reach showOperationPopup after
        // destruction.
        handler.removeCallbacks(operationPopupRunnable)

        // 取消账号监听
        requireAccount().removeLoginListener(accountListener)

        // 清理ViewPager2和适配器
        try {
            // Releases the adapter before detaching it. The try also covers the lateinit binding
            // throwing if onCreateView never ran.
            channelAdapter?.release()
            binding.soldaTiaPager.adapter = null
        } catch (e: Exception) {
            PvLOG.logError(TAG, "Clear adapter error: ${e.message}")
        }

        LiveDataBus.getInstance().with("key_replace_to_mainfragment", Boolean::class.java)
            .removeObserver(vipStatusObserver)

        // 清理前台监控器
        ForegroundMonitor.getInstance().removeListener(eventListener)

        // Cancels a notification request still waiting on the handler.
        handler.removeCallbacks(showPopupRunnable)
    }

    /**
     * Every internal read of the view model goes through this accessor, and the first call
     * triggers the lazy creation.
     */
    @JvmName("contentTabViewModel")
    private fun getContentViewModel(): PvContentTabViewModel {
        return contentViewModel
    }

    /**
     * Stops work that only makes sense while visible: word cycling, the floating-ball countdown
     * and any pending operation popup. onResume restarts the first two and plans popups again.
     */
    override fun onPause() {
        super.onPause()
        binding.pvSearchView.stopAutoScroll()
        draggableFloatingView.pauseTimer()
        handler.removeCallbacks(operationPopupRunnable)
    }

    /**
     * Each resume re-checks the floating ball, restarts word cycling, runs the popup chain and
     * applies any requested channel redirect.
     */
    override fun onResume() {
        super.onResume()

        // Posted, so the check runs after the current layout pass rather than inside onResume.
        scheduleRetainFloatCheck()
        binding.pvSearchView.startAutoScroll()

        val loginBindProvider = LoginBindProvider.provider
        if (loginBindProvider != null) {
            // A true result means the login-bind dialog was shown. The companion then records the
            // flag and time, so canShowLoginBindDialog reports false for the rest of the day.
            // Notification and operation popups are skipped for this resume.
            if (loginBindProvider.showLoginBindDialogIfNeed(
                    childFragmentManager,
                    LoginSource.HomeSource,
                    popupTrackAnchor(),
                    canShowLoginBindDialog()
                )
            ) {
                shownDuringColdLaunch = true
                PvLOG.logDebug(
                    "login_bind",
                    "showLoginBindDialogIfNeed: hasShowDuringColdLaunch true"
                )
                coldLaunchTime = System.currentTimeMillis()
            } else {
                // 登录引导弹窗没弹时才处理通知权限与运营位弹窗
                handleNotificationPermission()
            }
        } else {
            // With no login-bind provider, the notification path runs directly.
            handleNotificationPermission()
        }

        // 【定位频道】
        PvIMainTabProvider.getProvider()?.let { provider ->
            provider.getCurTabIndexBundle(PvIMainTabProvider.PvTab.Main.index, true)?.let { bundle ->
                val channelName = bundle.getString("redirect_to_channel")

                // 找到目标频道索引
                val targetIndex =
                    channelList.indexOfFirst { it.title == channelName }
                        .coerceAtLeast(0)
                // An unknown or null channel name makes indexOfFirst return -1, which is coerced
                // to 0. For example, titles [A, B] with name B give 1, and name C gives -1 and
                // then 0.
                PvLOG.logDebug(
                    "push_",
                    "【定位频道】onResume: channelName: $channelName -- index: $targetIndex"
                )

                // Switches without animation and feeds the indicator a scroll event at offset 0 so
                // its line lands on the new tab.
                binding.soldaTiaPager.setCurrentItem(targetIndex, false)
                binding.pvMagicIndicator.dispatchPageScrolled(targetIndex, 0f, 0)
            }
        }
    }

    /**
     * The account listener is added before any loading so that a switch during the first request
     * still reloads. initViews must come first because it assigns draggableFloatingView and the
     * listeners that the observers rely on.
     */
    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        requireAccount().addLoginListener(accountListener)

        initViews()
        observeData()
        initData()
    }

    /**
     * 设置Pager2是否禁止父容器拦截
     */
    fun setDisallowIntercept(disallow: Boolean) {
        // Forwards the flag through the pager. As a ViewGroup, the pager passes it up its parents,
        // so ancestors stop or resume intercepting touches for the current gesture.
        binding.soldaTiaPager.requestDisallowInterceptTouchEvent(disallow)
    }

    /**
     * Assigned at the end of initViews; onPause, onResume and the retain-ball methods read it, so
     * they must not run earlier.
     */
    lateinit var draggableFloatingView: PvDraggableFloatingView

    /**
     * Besides hiding the list, clears its adapter so skeleton items are dropped. Several tabState
     * branches and renderChannels call it.
     */
    private fun hideSkeleton() {
        // 停止并隐藏骨架屏
        with(binding.pvRecyclerView) {
            visibility = View.GONE
            adapter = null
        }
        // Lets refreshRetainFloat proceed from now on.
        skeletonHidden = true
    }

    /**
     * Only blocks swiping; tab clicks still change pages through setCurrentItem.
     */
    fun setPagerScrollEnabled(enabled: Boolean) {
        binding.soldaTiaPager.isUserInputEnabled = enabled
    }

    /**
     * Works cache-first. A non-empty cache is rendered at once with isLocal true, which hides the
     * skeleton. The server result later re-renders with isLocal false. While cached tabs are
     * shown, failure and loading states leave them in place because channelList is no longer
     * empty.
     */
    private fun initData() {
        // 渲染本地缓存数据
        val localChannelList = PvHomeLocalCache.localChannelList
        PvLOG.logDebug(TAG, "initData: thread: ${Thread.currentThread()} 本地缓存数据：$localChannelList")
        if (localChannelList.isNotEmpty()) {
            renderChannels(localChannelList, true)
        }

        // Called even when the cache was rendered, so server data always replaces it.
        loadChannelData()

        // Hot words are requested whether or not the account is ready.
        getContentViewModel().loadHotWords()
    }

    private fun initViews() {
        // 1. 设置顶部状态栏高度
        binding.pvTopBar.let { view ->
            val params = view.layoutParams as ConstraintLayout.LayoutParams
            // The top margin equals the status bar height, so the bar sits just below it.
            params.topMargin = DimensionUtil.getStatusBarHeight()
            view.layoutParams = params
        }

        // Locale direction makes these rows mirror in right-to-left languages.
        binding.pvTopBar.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE)
        binding.pvTopActions.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE)
        binding.pvSearchView.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE)
        binding.pvMagicIndicator.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE)

        // 2. 福利中心入口点击事件
        binding.pvWelfareEnter.setDebounceClickListener {
            // Every click emits click_duanju_content with position and page fields before the
            // welfare page opens; putIfAbsent keeps any value already set.
            val viewTrack = getViewTrack()
            val params = JSONObject().apply {
                putIfAbsent("position", "福利中心入口")
                putIfAbsent("page_type", "duanju")
                putIfAbsent("page", "短剧页")
            }
            viewTrack.trackWithFlags("click_duanju_content", params)

            // 打开福利中心
            IncentiveCfgRouter.getIncentiveCfgProviderOrNull()?.openWelfarePage()

            // 重置运营位弹窗时间
            OperationManager.resetTimer("进入福利页")
        }
        // 3. 设置福利入口显示状态
        val opProvider = PvIMainTabProvider.getProvider()
        // Reads the rule flow's current value once. The entrance shows only when that value exists
        // and isNotHasWelfareTab is true; later rule changes do not toggle it here.
        val ruleState = opProvider?.getRuleFlow()?.value
        if (ruleState != null && ruleState.isNotHasWelfareTab()) {
            ViewUtils.visible(binding.pvWelfareEnter)
        } else {
            ViewUtils.gone(binding.pvWelfareEnter)
        }
        PvLOG.logDebug(
            "Tab_main_home",
            "HomeTabFragment初始化，福利Tab规则: $ruleState, 顶部入口是否显示: ${ruleState?.isNotHasWelfareTab()}"
        )

        // 4. VIP入口点击事件
        binding.pvVipBenefits.setDebounceClickListener {
            val viewTrack = getViewTrack()
            val params = JSONObject().apply {
                putIfAbsent("position", "vip入口")
                putIfAbsent("page_type", "duanju")
                putIfAbsent("page", "短剧页")
            }
            viewTrack.trackWithFlags("click_duanju_content", params)

            // 打开vip页面
            activity?.let {
                // Runs only while an activity is attached. The operation-popup timer is reset
                // after the pay page is started.
                PayProviderRouter.payProvider?.startPay(
                    it,
                    PvPayOptions(
                        isVipBenefits = true,
                        payFrom = "home_vip_logo"
                    )
                )

                // 重置运营位弹窗时间
                OperationManager.resetTimer("进入会员权益页")
            }
        }

        // 5. 设置顶部区域高度
        binding.pvTopBackground.let { container ->
            val params = container.layoutParams as ConstraintLayout.LayoutParams
            // Uses toolbarHeight, so the background covers the status bar and the 202dp header.
            params.height = toolbarHeight
            container.layoutParams = params
        }

        binding.pvEmptyView.setButtonClickListener {
            // 未登录时提示，已登录时重新请求频道数据
            fun checkLoginAndSearch() {
                // A non-empty account name means account info is ready. The retry calls
                // loadTabDataFromServer directly, skipping loadChannelData's network check;
                // otherwise a toast is shown.
                if (requireAccount().name.isNotEmpty()) {
                    getContentViewModel().loadTabDataFromServer()
                } else {
                    ToastUtil.showText(LocalizedStrings.getString(StringRes.pvAccountNotReady))
                    return
                }
            }

            run { checkLoginAndSearch() }
        }

        // Tapping the word currently shown in the search box opens the search page with that word.
        binding.pvSearchView.setOnWordClickListener { searchKey ->
            openSearchPage(searchKey)
        }

        // 6. 设置浮窗
        draggableFloatingView = binding.pvDraggableFloatingView
    }

    /**
     * Tracking needs an adapter, a fragment at the current index and its view track; if any is
     * missing, tracking is skipped but navigation still happens.
     */
    private fun openSearchPage(searchKey: String) {
        // 获取 PagerAdapter
        val pagerAdapter = binding.soldaTiaPager.adapter as? PvHomeTabPagerAdapter
        pagerAdapter?.let {
            // 获取当前显示的 Fragment
            val currentFragment = it.getFragment(binding.soldaTiaPager.currentItem)
            // 处理埋点（如果当前 Fragment 不为 null）
            currentFragment?.let { fragment ->
                fragment.getViewTrackOptional()?.let { viewTrack ->
                    val params = JSONObject().apply {
                        // With an empty key the event is still sent, but with empty params.
                        if (searchKey.isNotEmpty()) {
                            putIfAbsent("content", searchKey)
                            putIfAbsent("position", "搜索框")
                        }
                    }
                    viewTrack.trackWithFlags("click_duanju_content", params)
                }
            }
        }

        // 跳转到搜索页面
        PvRouter.getInstance()
            .startFragment(context, "/main/feed_module/PvSearchFragment", Bundle().apply {
                putString("search_key", searchKey)
                // Hands over a copy, so later clear and addAll calls in observeData do not change
                // the list given to the search page.
                putParcelableArrayList("hot_words", ArrayList(hotWords))
            })
    }

    private fun isTopActivityStarted(): Boolean {
        // True only when the top activity is a FragmentActivity at least STARTED; a null or other
        // activity type gives false.
        val activity = ActivityStack.getInstance().getTopActivity() as? FragmentActivity
        return activity?.lifecycle?.currentState?.isAtLeast(Lifecycle.State.STARTED) ?: false
    }

    private fun isNetworkAvailable(): Boolean {
        // Uses the application context from AppLaunchInfo, so it works even when this fragment is
        // detached.
        return SoldaTiaUtils.isNetworkAvailable(AppLaunchInfo.getContext())
    }

    /**
     * 加载频道数据
     */
    private fun loadChannelData() {
        // An empty account name means guest info is not ready. It then waits for the first-visitor
        // event and shows the skeleton. Otherwise it refreshes history and checks the network
        // before requesting tabs.
        if (requireAccount().name.isEmpty()) {
            // 游客信息未就绪，等待后再请求
            observeLoginState()
            showSkeleton()
        } else {
            PvHistoryInfoRepository.loadHistoryProgressInfo()
            if (!isNetworkAvailable()) {
                // Publishing NetworkErrorMessage shows the empty view when nothing is rendered.
                // observeNetworkChange then retries once a connection arrives.
                getContentViewModel().tabState.value =
                    MessageState.NetworkErrorMessage("用户网络不可用")
                observeNetworkChange()
            } else {
                getContentViewModel().loadTabDataFromServer()
            }
        }
    }

    /**
     * 显示骨架屏
     */
    private fun showSkeleton() {
        // The early return keeps repeated calls from replacing the layout manager while the
        // skeleton is already shown.
        binding.pvRecyclerView.apply {
            if (ViewUtils.isVisible(this)) return@apply
            visibility = View.VISIBLE
            // 设置为两列布局
            layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)

            // At density 3 these are 72px between columns, 30px between rows and 48px at the
            // edges.
            val horizontalSpacing = ViewUtils.dpToPx(24f).toInt()
            val verticalSpacing = ViewUtils.dpToPx(10f).toInt()
            val edgeSpacing = ViewUtils.dpToPx(16f).toInt()
            this.addItemDecoration(
                StaggeredItemSpacingDecoration(
                    horizontalSpacing = horizontalSpacing,
                    verticalSpacing = verticalSpacing,
                    edgeSpacing = edgeSpacing
                )
            )

            adapter = SkeletonAdapter().apply {
                setSkeletonType()
            }
        }
    }

    private fun observeData() {
        // The search view gets only the keywords; the full objects are kept for the search page.
        getContentViewModel().hotWords.observe(viewLifecycleOwner) { hotwords ->
            PvLOG.logDebug(TAG, "observeData: hotwords : $hotwords")
            // 设置初始热词
            binding.pvSearchView.setWords(hotwords.map { it.keyword })
            // 保存热词数据用于跳转搜索页时传递
            this@PvHomeTabFragment.hotWords.clear()
            this@PvHomeTabFragment.hotWords.addAll(hotwords)
        }

        // 监听请求状态通知（错误/加载/成功）
        getContentViewModel().tabState.observe(viewLifecycleOwner) { state ->
            PvLOG.logDebug(TAG, "observeData: 请求状态： $state")
            // Only a non-empty ChannelSuccess renders tabs. An empty success, a failure or a
            // network error shows the empty view, and loading shows the skeleton, but only while
            // nothing has been rendered. With tabs on screen, those states leave the current
            // content alone.
            when (state) {
                is MessageState.ChannelSuccess -> {
                    if (state.channel.isNotEmpty()) {
                        hideSkeleton()

                        binding.pvEmptyView.setVisibility(View.GONE)
                        // isLocal false marks these as server data for the adapter.
                        renderChannels(state.channel, false)
                    } else {
                        if (channelList.isEmpty()) {
                            hideSkeleton()
                            binding.pvEmptyView.setVisibility(View.VISIBLE)
                        }
                    }
                }

                is MessageState.FailMessage -> {
                    if (channelList.isEmpty()) {
                        hideSkeleton()
                        binding.pvEmptyView.setVisibility(View.VISIBLE)
                    }
                }

                is MessageState.LoadingMessage -> {
                    if (channelList.isEmpty()) {
                        binding.pvEmptyView.setVisibility(View.GONE)
                        showSkeleton()
                    }
                }

                is MessageState.NetworkErrorMessage -> {
                    if (channelList.isEmpty()) {
                        hideSkeleton()
                        binding.pvEmptyView.setVisibility(View.VISIBLE)
                    }
                }
            }
        }

        // Registered with viewLifecycleOwner, so it ends with the view.
        observeForceShowEvent()

        // 隐藏顶部VIP入口
        lifecycleScope.launchWhenCreated {
            // Hides the VIP entrance once the fragment is at least CREATED; nothing in this class
            // shows it again.
            ViewUtils.gone(binding.pvVipBenefits)
        }

        // AB 测试结果返回后处理通知权限
        viewLifecycleOwner.lifecycleScope.launchWhenCreated {
            // Each emission updates abReady, with null counted as false. A ready emission also
            // runs notification handling when the top activity is started, which covers the AB
            // result arriving after onResume already returned early.
            getABTestValueProvider().observeReady().collectLatest { ready ->
                abReady = ready == true
                if (ready == true && isTopActivityStarted()) {
                    handleNotificationPermission()
                }
            }
        }

        // 监听VIP状态变化
        LiveDataBus.getInstance().with("key_vip_status_changed", Boolean::class.java)
            .observe(viewLifecycleOwner, vipStatusObserver)

        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
            }
        }

        // 监听前后台切换
        ForegroundMonitor.getInstance().addListener(eventListener)
    }

    /**
     * Counts foreground entries and never resets the count. The first background after one
     * foreground does not refresh; from the second foreground on, every background calls refresh.
     * It is added in observeData and removed in onDestroy.
     */
    private val eventListener = object : ForegroundMonitor.ForegroundListener {
        private var num = 0

        override fun onForeground() {
            num++
        }

        override fun onBackground() {
            if (num >= 2) {
                OperationManager.Manager?.refresh()
            }
        }
    }

    /**
     * Each non-null trigger calls showForcePopup, which applies its own gates. A failure while
     * registering is logged rather than thrown.
     */
    private fun observeForceShowEvent() {
        try {
            OperationManager.Manager?.triggerEvent
                ?.observe(viewLifecycleOwner) { event ->
                    event?.let {
                        PvLOG.logDebug(TAG, "收到强制触发运营位弹窗通知: $it")
                        showForcePopup()
                    }
                }
        } catch (e: Exception) {
            PvLOG.logErrorWithThrowable(TAG, "注册强制触发观察者失败", e)
        }
    }

    /**
     * A one-shot observer. The first WiFi or 4G status retries only if the state is still
     * NetworkErrorMessage, and it removes itself either way. Other statuses keep it waiting.
     */
    private fun observeNetworkChange() {
        LiveDataBus.getInstance().with("network_changed", PvNetworkChangeReceiver.PvNetworkStatus::class.java)
            .observe(viewLifecycleOwner, object : Observer<PvNetworkChangeReceiver.PvNetworkStatus?> {
                override fun onChanged(networkStatus: PvNetworkChangeReceiver.PvNetworkStatus?) {
                    when (networkStatus) {
                        PvNetworkChangeReceiver.PvNetworkStatus.CONNECTED_WIFI,
                        PvNetworkChangeReceiver.PvNetworkStatus.CONNECTED_4G -> {
                            if (getContentViewModel().tabState.value is MessageState.NetworkErrorMessage) {
                                // History and tab loading are posted to the UI thread; hot words
                                // reload directly in the same branch.
                                activity?.runOnUiThread {
                                    // 重新请求历史记录接口
                                    PvHistoryInfoRepository.loadHistoryProgressInfo()
                                    getContentViewModel().loadTabDataFromServer()
                                }

                                getContentViewModel().loadHotWords()
                            }

                            // 取消监听
                            LiveDataBus.getInstance().with(
                                "network_changed",
                                PvNetworkChangeReceiver.PvNetworkStatus::class.java
                            )
                                .removeObserver(this)
                        }

                        else -> {}
                    }
                }
            })
    }

    /**
     * Replaces channelList and binds the adapter, navigator and indicator. It keeps the user's tab
     * when the new list is long enough.
     */
    private fun renderChannels(tabs: List<PvLocalChannelItemModel>, isLocal: Boolean) {
        binding.pvEmptyView.setVisibility(if (tabs.isEmpty()) View.VISIBLE else View.GONE)

        // Cached and server renders both end the skeleton.
        hideSkeleton()

        // Read before the data swap. On tab 3, a new list of 5 keeps tab 3, while a new list of 2
        // falls back to 0.
        val previousIndex = binding.soldaTiaPager.currentItem

        channelList.clear()
        channelList.addAll(tabs)

        // Created once, with childFragmentManager and this fragment's lifecycle. An offscreen
        // limit of 2 keeps two neighbouring pages on each side alive.
        if (channelAdapter == null) {
            channelAdapter = PvHomeTabPagerAdapter(childFragmentManager, lifecycle)
            binding.soldaTiaPager.adapter = channelAdapter
            binding.soldaTiaPager.offscreenPageLimit = 2
        }

        // 设置Tab指示器
        binding.pvMagicIndicator.setNavigator(createTabNavigator())
        // 关联ViewPager2
        MagicIndicatorHelper.bind(binding.pvMagicIndicator, binding.soldaTiaPager)

        // Runs after the navigator is set and bound; isLocal tells the adapter whether these are
        // cached channels.
        channelAdapter?.setData(channelList, isLocal)

        val targetIndex = if (previousIndex < channelList.size) previousIndex else 0
        binding.soldaTiaPager.currentItem = targetIndex
        // Highlights the chosen tab. Afterwards adjustMode is switched to true on the navigator,
        // which createTabNavigator built with false.
        binding.pvMagicIndicator.dispatchPageSelected(targetIndex)
        (binding.pvMagicIndicator.navigator as? CommonNavigator)?.adjustMode = true
    }

    /**
     * A lambda property that builds a new navigator on each render. Its adapter reads channelList
     * live, so count and titles follow the list's current content.
     */
    private val createTabNavigator: () -> CommonNavigator = {
        CommonNavigator(requireContext()).apply {
            adjustMode = false

            adapter = object : NavigatorAdapter() {
                override fun getCount(): Int {
                    return channelList.size
                }

                // A null context yields no indicator.
                override fun getIndicator(context: Context?): IndicatorView? {
                    return context?.let {
                        IndicatorViewImpl(it).apply {
                            id = IdRes.pvTabIndicator
                            mode = LinePagerIndicator.MODE_EXACTLY
                            // At density 3 this is a 6px line, 72px wide, with 6px rounding.
                            lineHeight = ViewUtils.dpToPx(2f)
                            lineWidth = ViewUtils.dpToPx(24f)
                            roundRadius = ViewUtils.dpToPx(2f)

                            startInterpolator = AccelerateDecelerateInterpolator()
                            endInterpolator = AccelerateDecelerateInterpolator()
                            setColors(ContextCompat.getColor(it, ColorRes.pvTabIndicatorColor))
                        }
                    }
                }

                override fun getTitleView(context: Context?, index: Int): TitleView {
                    // Uses the application context. Selection is fixed from the pager's current
                    // item when the view is created.
                    val titleView = TabItemView(
                        context = AppLaunchInfo.getContext(),
                        text = channelList[index].title,
                        isSelect = index == binding.soldaTiaPager.currentItem,
                        isVip = channelList[index].isVipChannel()
                    ).apply {
                        // The first tab gets 16dp at the start and the last tab 16dp at the end,
                        // others 12dp; a single channel gets 16dp on both sides.
                        setPaddingRelative(
                            ViewUtils.dpToPx(if (index == 0) 16f else 12f).toInt(),
                            ViewUtils.dpToPx(0f).toInt(),
                            ViewUtils.dpToPx(if (index == channelList.size - 1) 16f else 12f).toInt(),
                            ViewUtils.dpToPx(0f).toInt()
                        )
                    }

                    titleView.setOnClickListener {
                        // Tapping the current tab does nothing and sends no event.
                        if (binding.soldaTiaPager.currentItem == index) return@setOnClickListener
                        binding.soldaTiaPager.setCurrentItem(index, true)

                        val params = JSONObject().apply {
                            putIfAbsent("bar_tab", "PvHome")
                            putIfAbsent("position", "一级导航")
                            // getOrNull guards against channelList having shrunk since this view
                            // was made.
                            putIfAbsent("top_tab", channelList.getOrNull(index)?.title)
                            putIfAbsent("top_tab_type", channelList.getOrNull(index)?.key)
                            putIfAbsent("content", channelList.getOrNull(index)?.title)
                            putIfAbsent("page_type", "duanju")
                            putIfAbsent("page", "短剧页")
                        }
                        getViewTrack().trackWithFlags("click_duanju_content", params)
                    }

                    return titleView
                }
            }
        }
    }

    /**
     * Companion state is shared by all instances and outlives fragment recreation within the
     * process.
     */
    companion object {
        private var shownDuringColdLaunch: Boolean = false

        // 记录冷启动弹窗显示的时间
        private var coldLaunchTime: Long = 0

        /**
         * 是否可以显示loginBind弹窗
         */
        fun canShowLoginBindDialog(): Boolean {
            // An update in progress or an operation popup on screen blocks the dialog before the
            // day check.
            if (MainProvider.getInstance()?.isUpdating() == true) {
                PvLOG.logDebug(
                    "login_bind",
                    "checkCouldShow: 升级弹窗正在展示"
                )
                return false
            }
            if (OperationManager.Manager?.isPopupShowing() == true) {
                PvLOG.logDebug(
                    "login_bind",
                    "当前运营位弹窗正在显示"
                )
                return false
            }

            // 跨天后重置冷启动弹窗标记
            if (!DateUtil.isSameDay(System.currentTimeMillis(), getColdLaunchShowTime())) {
                // A different day from the last show time resets the flag. The initial time of 0
                // also differs from today, so the first check allows the dialog.
                setHasShownDuringColdLaunch(false)
            }
            PvLOG.logDebug(
                "login_bind",
                "校验登录引导、通知权限 本次冷启动 弹窗是否已经弹过：${hasShownDuringColdLaunch()}"
            )
            // After anything has shown today, this stays false until the day changes.
            return !hasShownDuringColdLaunch()
        }

        /**
         * 是否本次冷启动已弹过
         */
        fun hasShownDuringColdLaunch(): Boolean {
            return shownDuringColdLaunch
        }

        fun getColdLaunchShowTime(): Long {
            return coldLaunchTime
        }

        /**
         * 设置本次冷启动是否已弹过
         */
        fun setHasShownDuringColdLaunch(showing: Boolean) {
            shownDuringColdLaunch = showing
        }
    }

    /**
     * Posts to the root view's queue, so the check runs after the pending layout.
     */
    fun scheduleRetainFloatCheck() {
        // 在 View 布局完成后检查
        binding.root.post {
            refreshRetainFloat()
        }
    }

    /**
     * Waits until the floating view is alive and the skeleton is hidden. If the ball is shown, it
     * tracks exposure, resumes the countdown and releases the ball when it is not interactive or
     * the time is up. If hidden, it shows the ball only for a positive duration and a non-VIP
     * user.
     */
    private fun refreshRetainFloat() {
        if (
            draggableFloatingView.isDestroyed() ||
            !skeletonHidden
        ) {
            return
        }

        // A missing pay provider gives 0, so a hidden ball stays hidden.
        val payDuration = PayProviderRouter.payProvider?.getRetainTime("RETAIN_GEAR_POSITION_HOME") ?: 0L

        if (draggableFloatingView.visibility == View.VISIBLE) {
            getCurrentTrackNode()?.let {
                val params = JSONObject().apply {
                    putIfAbsent("position", "充值挽留悬浮球")
                }
                it.trackWithFlags("get_duanju_content", params)
            }

            draggableFloatingView.resumeTimer(payDuration)

            // Checked after resumeTimer, so a duration of 0 releases the ball right away.
            if (!draggableFloatingView.getInteractive() || payDuration <= 0L) {
                draggableFloatingView.release()
            }

        } else if (payDuration > 0L) {
            // "!= true" treats a missing provider as non-VIP.
            if (MineProvider.provider?.isVipUser() != true) {
                ViewUtils.visible(draggableFloatingView)
                getCurrentTrackNode()?.let {
                    val params = JSONObject().apply {
                        putIfAbsent("position", "充值挽留悬浮球")
                    }
                    it.trackWithFlags("get_duanju_content", params)
                }

                draggableFloatingView.findViewById<TextView>(ViewIds.pvRetainCountdown)?.text = TimeFormatter.formatCountdown(payDuration)
                // Clicks open the retention dialog, and the close button releases the ball.
                draggableFloatingView.setClickCallback { showRetainPayDialog(it) }
                draggableFloatingView.findViewById<View>(ViewIds.pvRetainClose)
                    ?.setOnClickListener { closeRetainFloat(it) }

                // The countdown starts at the same duration as the label.
                draggableFloatingView.startTimer(payDuration, null)
            }
        }
    }

    /**
     * Tracks content "0" for close, against "1" for the open path. It releases the ball and marks
     * the home retention slot as shown.
     */
    private fun closeRetainFloat(view: View?) {
        getCurrentTrackNode()?.let {
            val params = JSONObject().apply {
                putIfAbsent("position", "充值挽留悬浮球")
                putIfAbsent("content", "0")
            }
            it.trackWithFlags("click_duanju_content", params)
        }
        draggableFloatingView.release()
        PayProviderRouter.payProvider?.markRetainShown("RETAIN_GEAR_POSITION_HOME")
    }

    /**
     * Picks the tiered retention dialog when isRetentionPayEnabled is true, else the other retain
     * dialog. Both are tagged home_float_retain. The ball is released only when the dialog reports
     * success.
     */
    private fun showRetainPayDialog(view: View?) {
        getCurrentTrackNode()?.let {
            val params = JSONObject().apply {
                putIfAbsent("position", "充值挽留悬浮球")
                putIfAbsent("content", "1")
            }
            it.trackWithFlags("click_duanju_content", params)
        }
        // 分挡充值挽留弹窗
        if (PayProviderRouter.payProvider?.isRetentionPayEnabled() == true) {
            // "?: return" covers both a missing provider and missing data, in which case no dialog
            // appears.
            val data =
                PayProviderRouter.payProvider?.run {
                    getRetentionPayData("RETAIN_GEAR_POSITION_HOME")?.apply {
                        event_position = "home_float_retain"
                    }
                } ?: return
            PayProviderRouter.payProvider?.showRetentionPayDialog(
                childFragmentManager,
                data, { success, _ ->
                    if (success) {
                        draggableFloatingView.release()
                    }
                }) {
            }
        } else {
            val data =
                PayProviderRouter.payProvider?.run {
                    getNewRetainPayInfo("RETAIN_GEAR_POSITION_HOME")?.apply {
                        event_position = "home_float_retain"
                    }
                } ?: return
            PayProviderRouter.payProvider?.showNewRetentionPayDialog(
                childFragmentManager,
                data, { success, _ ->
                    if (success)
                        draggableFloatingView.release()
                }) {
            }
        }
    }

    private fun showOperationPopupIfNeeded() {
        // Returns early when hasNotifyPermission or canShowLoginBind reports true.
        if (NotifyProvider.obtain()?.hasNotifyPermission() == true) return
        if (LoginBindProvider.provider?.canShowLoginBind() == true) return

        val taskBean = OperationManager.Manager?.getValidOperationTaskBean(
            PvIMainTabProvider.PvTab.MainStore.index, 1
        )
        // Starts the shared timer only if it has not started yet.
        if (OperationManager.startTime <= 0L) {
            OperationManager.startTimer("PvHomeTabFragment onResume")
        }
        // Cancels any earlier post, so at most one operation popup is pending.
        handler.removeCallbacks(operationPopupRunnable)

        // For example, delayShow 5 gives 5000ms. With 3200ms elapsed the post waits 1800ms, and
        // with 7000ms elapsed it runs at once.
        val configuredDelay = (taskBean?.delayShow ?: 0L) * 1000L
        // 实际延迟 = max(配置延迟 - 已过时间, 0)
        val elapsedTime = OperationManager.elapsedSinceStart
        val delay = (configuredDelay - elapsedTime).coerceAtLeast(0L)
        PvLOG.logInfo(
            "operation_manager",
            "【运营位弹窗】尝试显示运营位弹窗: " +
                    "配置延迟=${configuredDelay}ms, " +
                    "已过时间=${elapsedTime}ms, " +
                    "实际延迟=${delay}ms"
        )
        handler.postDelayed(operationPopupRunnable, delay)
    }

    // 延迟显示运营位弹窗的Runnable
    private val operationPopupRunnable = Runnable {
        showOperationPopup()
    }

    private fun showOperationPopup() {
        // When still added and not detached, calls hideTabPanel for the MainStore index with the
        // page anchor and returns; otherwise it only logs.
        if (isAdded && !isDetached) {
            OperationManager.Manager?.hideTabPanel(
                this,
                PvIMainTabProvider.PvTab.MainStore.index,
                popupTrackAnchor()
            )
            return
        }
        PvLOG.logWarn(TAG, "Fragment 已销毁或分离，取消显示运营位弹窗")
    }

    private fun showForcePopup() {
        // Gates in order: resumed, an update provider present and neither updating nor
        // update-checked, no login-bind dialog showing, and hasNotifyPermission not true. A
        // missing MainProvider also blocks.
        if (!isResumed) {
            PvLOG.logWarn(
                TAG,
                "Fragment未处于Resume状态，跳过强制显示弹窗"
            )
            return
        }
        // 拦截紧急版本升级
        val mainProvider = MainProvider.getInstance()
        if (mainProvider == null || mainProvider.isUpdating() || mainProvider.isUpdateChecked()) {
            PvLOG.logWarn(
                TAG,
                "强制升级弹窗正在展示"
            )
            return
        }
        val showingLogin =
            LoginBindProvider.provider?.isLoginBindShowing() == true
        val hasNotifyDialog = NotifyProvider.obtain()?.hasNotifyPermission() == true
        if (showingLogin || hasNotifyDialog) {
            PvLOG.logDebug(
                TAG,
                "当前有阻塞性弹窗显示，延迟触发强制弹窗" +
                        "showingLogin:$showingLogin hasNotifyDialog:$hasNotifyDialog"
            )
            return
        }

        PvLOG.logDebug(TAG, "尝试显示 强插-运营位弹窗")

        OperationManager.Manager?.showTabPanel(
            this,
            PvIMainTabProvider.PvTab.MainStore.index,
            popupTrackAnchor()
        )
    }

    /**
     * Builds a new anchor on the root each call. Its callback adds the page and page_type fields
     * if absent and returns false.
     */
    private fun popupTrackAnchor(): ViewTrack =
        ViewTrackBase(binding.root) { _, _, params ->
            params?.apply {
                putIfAbsent("page", "短剧页")
                putIfAbsent("page_type", "duanju")
            }
            false
        }

    private fun getCurrentTrackNode(): ViewTrack? {
        // Null when there is no adapter, no fragment at the current index, or the fragment has no
        // track.
        return (binding.soldaTiaPager.adapter as? PvHomeTabPagerAdapter)?.getFragment(binding.soldaTiaPager.currentItem)?.getViewTrackOptional()
    }

    /**
     * 处理通知权限申请
     */
    private fun handleNotificationPermission() {
        // Skips while an operation popup shows or before the AB result is ready. The next onResume
        // or a ready emission calls it again.
        if (OperationManager.Manager?.isPopupShowing() == true) {
            PvLOG.logDebug(
                "NotificationGuide",
                "运营位弹窗正在显示，暂不处理通知权限申请"
            )
            return
        }

        // 1. AB 接口未返回时暂不处理
        if (!abReady) {
            PvLOG.logDebug(
                "NotificationGuide",
                "handleNotificationPermissionWithABTest: AB接口未返回结果，暂不处理"
            )
            return
        }

        // The AB value is read after the ready check. A missing notify provider counts as already
        // requested, which selects the play-time opportunity.
        val notifyPermissionABValue: String = PvABTest.NotifyPermissionDialog.getCurrentValue()
        // 2. 判断是否已经请求过
        val coldLaunchRequested = NotifyProvider.obtain()?.isNotifyShown() ?: true
        // 3. 根据冷启动状态选择时机点
        val showAnchor = if (coldLaunchRequested) {
            PvOpportunity.PlayTimeOpportunity
        } else {
            PvOpportunity.ColdLaunchOpportunity
        }
        val needShowNotificationGuide = NotifyProvider.obtain()?.canShowFor(
            showAnchor
        ) ?: false
        PvLOG.logDebug(
            "NotificationGuide",
            "handleNotificationPermissionWithABTest: notifyPermissionABValue: $notifyPermissionABValue " +
                    "\n coldLaunchRequested: $coldLaunchRequested" +
                    " \n needShowNotificationGuide: $needShowNotificationGuide"
        )

        // 4. 根据结果和权限状态处理
        when {
            // 冷启动已经申请过通知权限，直接走拉起运营位弹窗逻辑
            notifyPermissionABValue == "2" && coldLaunchRequested -> {
                // AB value "2" with an earlier request skips guidance and goes straight to the
                // operation popup.
                showOperationPopupIfNeeded()
            }

            // 不需要通知引导时，触发运营位弹窗
            !needShowNotificationGuide -> {
                // When canShowFor is false or there is no provider, the operation popup path runs
                // instead.
                showOperationPopupIfNeeded()
            }

            // 需要通知引导，设置flag并延迟显示
            else -> {
                // Raises the dismiss flag and records the cold-launch show, so
                // canShowLoginBindDialog returns false for the rest of the day.
                MainProvider.getInstance()?.getDismissFlow()?.value = true
                shownDuringColdLaunch = true
                coldLaunchTime = System.currentTimeMillis()

                // 取消之前的任务
                handler.removeCallbacks(showPopupRunnable)

                // 根据冷启动状态决定延时
                val delayTime = when {
                    coldLaunchRequested -> {
                        PvLOG.logDebug(
                            "NotificationGuide",
                            "非冷启动时请求通知权限"
                        )
                        // 20ms when already requested, 1000ms at cold launch.
                        20L
                    }

                    else -> {
                        PvLOG.logDebug(
                            "NotificationGuide",
                            "冷启动时请求通知权限"
                        )
                        1000L
                    }
                }

                handler.postDelayed(showPopupRunnable, delayTime)
            }
        }
    }

    // 延迟显示通知权限弹窗的Runnable
    private val showPopupRunnable = Runnable {
        requestNotificationDialog()
    }

    // 请求通知权限弹窗
    private fun requestNotificationDialog() {
        // A no-op anchor returning false, used for the cold-launch request.
        val defaultAnchor: Trackable = object : Trackable { override fun onTrackEvent(trackable: Trackable, event: String, params: JSONObject?) = false }
        // Re-read at run time, so it reflects the state when the runnable fires, not when it was
        // posted.
        val coldLaunchRequested = NotifyProvider.obtain()?.isNotifyShown() ?: true

        NotifyProvider.obtain()?.requestNotifyPermission(
            if (coldLaunchRequested) popupTrackAnchor() else defaultAnchor,
            opportunity = if (coldLaunchRequested) {
                PvOpportunity.PlayTimeOpportunity
            } else {
                PvOpportunity.ColdLaunchOpportunity
            }
        ) { granted ->
            onNotificationDialogResult(granted)
        }
    }

    /**
     * Clears the dismiss-flow flag set to true when the guide was scheduled, whatever the grant
     * result.
     */
    private fun onNotificationDialogResult(granted: Boolean) {
        // 弹窗结束：清除展示标记
        MainProvider.getInstance()?.getDismissFlow()?.value = false
    }

    private fun observeLoginState() {
        LiveDataBus.getInstance().with("key_get_first_visitor_info", String::class.java)
            .observe(viewLifecycleOwner, object : Observer<String?> {
                override fun onChanged(channelId: String?) {
                    // Runs once: removes itself, then loads history and tabs. The received value
                    // is not used.
                    activity?.runOnUiThread {
                        LiveDataBus.getInstance()
                            .with("key_get_first_visitor_info", String::class.java)
                            .removeObserver(this)

                        PvHistoryInfoRepository.loadHistoryProgressInfo()
                        getContentViewModel().loadTabDataFromServer()
                    }
                }
            })

        // 检查网络状态
        if (!isNetworkAvailable()) {
            // When offline, publishes FailMessage so the state observer can show the empty view.
            getContentViewModel().tabState.value = MessageState.FailMessage("用户未注册")
        }
    }
}
