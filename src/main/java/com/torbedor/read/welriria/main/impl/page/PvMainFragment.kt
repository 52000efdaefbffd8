/*
 * Runs the app's main screen: a ViewPager2 holding four tab pages built from router paths, a
 * bottom tab bar, a bottom banner bar inside a float container, and a floating operation widget. A
 * tab click goes to PvMainViewModel.selectTab, and the view model's tab index LiveData then drives
 * applyWindowFlag, which sets the screen-capture flag, moves the pager and highlights the bottom
 * tab. The banner bar comes from the view model's float bar flow. The operation widget gets its
 * task bean and tab actions from OperationManager, and stores the bean in view tags for its click
 * handlers. onViewCreated must run before the tab and float methods, because they read lateinit
 * fields and the view model it sets up.
 */
package com.torbedor.read.welriria.main.impl.page

import app.ActivityStack
import app.AppConstants
import app.AppLaunchInfo
import app.ClickUtil
import app.ctx.PvOpportunity
import app.MainThreadHandler
import app.ctx.MainProvider
import com.torbedor.read.welriria.main.impl.config.PvBenefitTabConfigManager
import app.density.ViewUtils
import dialog.DialogProvider
import player.control.EventBus
import app.service.FeedProviderLocator
import mainres.R
import notice.getNoticeProvider
import operation.tab.OperationManager
import operation.tab.TabAction
import permission.PermissionManager
import push2.PushProvider
import app.libbase.PvRefreshable
import app.config2.AppSettingsProvider
import app.track.ViewTrack
import track.safePut
import app.track.trackWithFlags
import app.alvefen.AlveFenListener
import app.viewpager.PagerFragmentAdapter
import app.incentive.getIncentiveCfgProviderOrNull
import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.account.api.requireAccount
import com.torbedor.read.welriria.business.base.PvBlankFragment
import com.torbedor.read.welriria.business.base.PvEvaFragment
import com.torbedor.read.welriria.business.base.PvFragmentBase
import com.torbedor.read.welriria.dispatcher.PvRouteDispatcher
import com.torbedor.read.welriria.ext.setDebounceClickListener
import com.torbedor.read.welriria.main.api.provider.PvIMainTabProvider
import com.torbedor.read.welriria.main.impl.view.PvBottomTabView
import com.torbedor.read.welriria.main.impl.view.PvFloatOperationView
import com.torbedor.read.welriria.main.impl.view.PvNotifyFloatBannerBar
import com.torbedor.read.welriria.main.impl.view.BottomBannerBar
import com.torbedor.read.welriria.main.impl.view.LordeRexGuidebarView
import com.torbedor.read.welriria.main.impl.view.NotificationPermissionGuide
import com.torbedor.read.welriria.network.PvNetworkChangeReceiver
import com.torbedor.read.welriria.operation.api.bean.PvOperationTaskBean
import com.torbedor.read.welriria.router.annotation.Route
import com.torbedor.read.welriria.router.annotation.Module
import com.torbedor.read.welriria.router.api.PvRouter
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.viewModelScope
import androidx.viewpager2.widget.ViewPager2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * 主页面：底部 Tab + ViewPager2 承载各 Tab 页面，并管理底部悬浮条和运营悬浮窗。
 */
@Module("main_module")
@Route(path = "/main/main_module/PvMainFragment")
class PvMainFragment : PvFragmentBase(), PvBottomTabView.OnTabClickListener, PvNetworkChangeReceiver.NetworkChangeListener {
    /**
     * Created and registered in onCreate and unregistered in onDestroy, with this fragment as its
     * listener through onStatusChanged.
     */
    private lateinit var networkChangeReceiver: PvNetworkChangeReceiver
    private lateinit var mBottomTabView: PvBottomTabView
    private lateinit var mViewPager: ViewPager2
    /**
     * Holds the four tab fragments, keyed by tab index. getViewTrackOptional and onTabClick read
     * the current page from it, so they rely on onViewCreated having run.
     */
    private lateinit var mViewPagerAdapter: PagerFragmentAdapter
    /**
     * Obtained from the activity's ViewModelProvider, so its tab and banner state is shared with
     * anything else that gets it from the same activity.
     */
    private lateinit var viewModel: PvMainViewModel
    private var floatContainer: FrameLayout? = null
    /**
     * The banner bar now on screen. showFloatBar sets it only after showFloat succeeds, and
     * removeFloatBanner clears it; isFloatContainerEmpty treats null as empty.
     */
    private var floatBar: BottomBannerBar? = null
    private var floatOperationView: PvFloatOperationView? = null
    private var floatVisibleFlag = false
    /**
     * Set once checkUpgrade decides to show the dialog and never reset, so this fragment instance
     * shows the upgrade dialog at most once.
     */
    private var upgradeShown = false
    /**
     * The tab last reported by reportTabClick. addFromPageParams reads it as the page the user
     * came from, so it must be read before reportTabClick overwrites it.
     */
    private var tabIndex = PvMainViewModel.getDefaultTab().index

    /**
     * Each slot 0..3 is filled by matching its index against the four PvTab indices. If those
     * indices did not cover 0..3 exactly, a slot would reach the else branch and class
     * initialisation would throw.
     */
    companion object {
        // tab 对应的 fragment 路由表
        private val tabRoutes = Array(4) { index ->
            when (index) {
                PvIMainTabProvider.PvTab.MainStore.index -> {
                    "/main/feed_module/PvHomeTabFragment"
                }

                PvIMainTabProvider.PvTab.MainRecommend.index -> {
                    "/main/feed_module/PvLordeRexRecFragment"
                }

                PvIMainTabProvider.PvTab.MainCollect.index -> {
                    "/main/feed_module/ListFragment"
                }

                PvIMainTabProvider.PvTab.MainMine.index -> {
                    "/main/mine_module/PvMineFragment"
                }

                else -> {
                    throw IllegalAccessException("主页面不能找到 index【$index】对应的页面路由")
                }
            }
        }
    }

    /**
     * Registered in onViewCreated and removed in onDestroy. On a PvAlveFenEvent it re-requests
     * server config, and when the notification guide is needed it also asks for a push token and
     * shows the permission guide for the cold-launch opportunity.
     */
    private val accountListener = AlveFenListener { event ->
        when (event) {
            is AlveFenListener.PvAlveFenEvent -> {
                requestServerConfig()
                if (PermissionManager.getInstance()?.needShowNotificationGuide(
                        AppLaunchInfo.getApplication()) == true) {
                    PushProvider.getInstance()?.requestPushToken()
                    NotificationPermissionGuide.requestPermission(getViewTrack(), null, PvOpportunity.ColdLaunchOpportunity, null)
                }
            }
        }
    }

    //region 观察状态
    /**
     * 观察ViewModel
     */
    private fun initObservers(activity: FragmentActivity) {
        viewModel = ViewModelProvider(activity).get(PvMainViewModel::class.java)
        // Each tab index change calls applyWindowFlag, and that is the only place the shown code
        // moves the pager and bottom bar to the new tab.
        viewModel.getTabIndexLiveData().observe(viewLifecycleOwner, ::applyWindowFlag)
    }

    /**
     * 观察运营信息
     */
    private fun observeOperations() {
        // The map is keyed by tab index; applyOperationMap acts only on the entry for the current
        // tab.
        OperationManager.Manager?.tabActions?.observe(viewLifecycleOwner) {
            applyOperationMap(it)
        }
    }

    /**
     * 创建Tab对应的Fragment
     */
    private fun createTabFragment(index: Int): Fragment {
        val route = getTabRoute(index)
        // When the router has no fragment, a blank placeholder showing the tab index and route
        // fills the slot, so the pager still has four pages.
        return PvRouter.getInstance().getFragment(route) ?: PvBlankFragment.newInstance("主tab $index\n\n$route")
    }

    /**
     * Indexes outside 0..3 throw ArrayIndexOutOfBoundsException.
     */
    private fun getTabRoute(index: Int): String = tabRoutes[index]

    /**
     * 浮动View容器是否有子View
     */
    private fun isFloatContainerEmpty():Boolean = (floatContainer?.childCount ?: 0) <=0 || floatBar==null

    /**
     * 观察升级接口结果，检查是否展示升级弹窗
     */
    private fun observerAppInitResultIfNeed() {
        // Runs on the fragment's lifecycle, not the view's, and calls checkUpgrade each time the
        // flow emits true.
        lifecycleScope.launchWhenCreated {
            AppSettingsProvider.getInstance()
                ?.getUpgradeAllowedFlow()
                ?.collectLatest {
                    if (it) {
                        checkUpgrade()
                    }
                }
        }
        // Reruns checkUpgrade each time the view reaches RESUMED. This catches an optional upgrade
        // whose result arrived while the fragment was not resumed, because checkUpgrade ignores
        // optional upgrades until isResumed is true.
        lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                checkUpgrade()
            }
        }
    }
    //endregion
    //region tab相关
    private fun reportTabClick(index:Int){
        val params = JSONObject()
        addPageParams(params, index)
        addFromPageParams(params)
        getViewTrack().trackWithFlags("click_mod_tabbar", params)
        // Updated only after addFromPageParams has read the old value. For example, going from
        // MainStore to MainMine reports page_type mine with from_page_type duanju.
        tabIndex = index
    }

    private fun addFromPageParams(params:JSONObject){
        // An index that matches no tab adds no from fields.
        when(tabIndex){
            PvIMainTabProvider.PvTab.MainRecommend.index ->{
                params.safePut("from_page","推荐feed页")
                params.safePut("from_page_type", "recommendfeed")
            }
            PvIMainTabProvider.PvTab.MainStore.index ->{
                params.safePut("from_page","短剧页")
                params.safePut("from_page_type", "duanju")
            }
            PvIMainTabProvider.PvTab.MainCollect.index ->{
                params.safePut("from_page","短剧列表页")
                params.safePut("from_page_type", "duanjulist")
            }
            PvIMainTabProvider.PvTab.MainMine.index ->{
                params.safePut("from_page","我的")
                params.safePut("from_page_type", "mine")
            }
        }
    }

    /**
     * The index defaults to the LiveData value, or 0 when it is null. Callers pass content =
     * "bar_tab" for banner tracking, so the tab label goes under that key instead of "content". An
     * index that matches no tab adds nothing.
     */
    private fun addPageParams(
        params: JSONObject,
        index: Int = viewModel.getTabIndexLiveData().value ?: 0,
        content: String = "content"
    ){
        when(index){
            PvIMainTabProvider.PvTab.MainRecommend.index ->{
                params.safePut("page","推荐feed页")
                params.safePut("page_type", "recommendfeed")
                params.safePut(content, "For you")
            }
            PvIMainTabProvider.PvTab.MainStore.index ->{
                params.safePut("page","短剧页")
                params.safePut("page_type", "duanju")
                params.safePut(content, "Home")
            }
            PvIMainTabProvider.PvTab.MainCollect.index ->{
                params.safePut("page","短剧列表页")
                params.safePut("page_type", "duanjulist")
                params.safePut(content, "List")

            }
            PvIMainTabProvider.PvTab.MainMine.index ->{
                params.safePut("page","我的")
                params.safePut("page_type", "mine")
                params.safePut(content, "Profile")

            }
        }
    }

    private fun reportTabBarLoad() {
        // Posted to the main handler, so the current tab is read when the post runs, not when
        // onResume calls this.
        MainThreadHandler.getHandler().post {
            val params = JSONObject()
            addPageParams(params)
            getViewTrack().trackWithFlags("get_mod_tabbar", params)
        }
    }

    private fun selectBottomTab(pos: Int) {
        // Skips the call when onViewCreated has not yet assigned the bar.
        if (::mBottomTabView.isInitialized) {
            mBottomTabView.setSelectedTab(pos)
        }
    }

    //endregion
  //region 浮动条相关
    private fun updateFloatingOperation() {
        // Launched in the view model's scope, which is activity-scoped. The bean is looked up for
        // the current tab off the main path, then bound on Main. If the widget view is gone,
        // nothing changes; a null bean hides the widget.
        viewModel.viewModelScope.launch {
            val bean = OperationManager.Manager
                ?.getValidOperationTaskBean(viewModel.getCurrentTabIndex(), 3, "更新悬浮挂件")
            if (AppConstants.debugEnabled) {
                PvLOG.logDebug(
                    "operation_manager_floating",
                    "悬浮窗  位置：${bean?.eventPos} 数据是：$bean ，显示的剧：${bean?.getCurShowPlayInfo()?.playId ?: ""}"
                )
            }
            withContext(Dispatchers.Main) {
                val view = floatOperationView ?: return@withContext
                if (bean == null) {
                    setFloatOperationVisible(false)
                } else {
                    // 点击事件从 tag 中取运营数据
                    view.getFloatIcon().tag = bean
                    view.getContainer().tag = bean
                    view.bindOperationTask(bean)
                    setFloatOperationVisible(true)
                }
            }
        }
    }

    /**
     * 根据当前tab设置截屏保护标记
     */
    private fun applyWindowFlag(index: Int?) {
        // Window access can throw, for example requireActivity when the fragment is detached; the
        // exception is logged and the pager update below still runs.
        try {
            if (!AppConstants.debugEnabled) {
                // Only the MainRecommend tab (index 1) gets FLAG_SECURE. Every other index, including
                // null, clears it.
                // Debug builds never touch the flag.
                if (index != PvIMainTabProvider.PvTab.MainRecommend.index) {
                    requireActivity().window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
                } else {
                    requireActivity().window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
                }
            }
        } catch (e: Exception) {
            PvLOG.logError("TAG_Exception", e.toString())
        }
        // A null index only clears the flag above. Otherwise the pager jumps to the page without a
        // smooth scroll, and the bottom tab is highlighted to match.
        lifecycleScope.launch(Dispatchers.Main) {
            if (index == null) {
                return@launch
            }
            mViewPager.setCurrentItem(index, false)
            selectBottomTab(index)
        }
    }

    private fun setFloatContainerVisible(visible: Boolean) {
        val visibility = if (visible) View.VISIBLE else View.GONE
        floatContainer?.visibility = visibility
        // On show, tracking is rebound with the current page under the bar_tab key before the
        // bar's onShow is called.
        if (visible){
            floatBar?.bindTrack(getViewTrack(), JSONObject().also { addPageParams(it, content = "bar_tab") })
            floatBar?.onShow()
        }
        val view = floatOperationView ?: return
        // Lifts the operation widget 88dp above the bottom while the banner is visible and drops
        // it to 16dp otherwise.
        val margin = if (visible) ViewUtils.dpToPx(88) else ViewUtils.dpToPx(16)
        val params = view.layoutParams as? ViewGroup.MarginLayoutParams
        // When the widget's params are not MarginLayoutParams, they are replaced by wrap_content
        // MarginLayoutParams, which discards the previous width, height and any parent-specific
        // fields.
        if (params != null&&view.layoutParams is ViewGroup.MarginLayoutParams) {
            params.bottomMargin = margin.toInt()
        } else {
            // 如果原来不是MarginLayoutParams，则创建新的
            val newParams = ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            newParams.bottomMargin = margin.toInt()
            view.layoutParams = newParams
        }
    }

    /**
     * 显示悬浮条
     */
    private fun showFloatBar(floatBar: BottomBannerBar) {
        // With no container the bar is not shown and this.floatBar keeps its previous value.
        if (floatContainer == null){
            return
        }
        val viewTrack = getViewTrack()
        val params = JSONObject()
        addPageParams(params, content = "bar_tab")
        floatBar.bindTrack(viewTrack,params)
        // The close callback removes the banner and hides the container. Only a true result stores
        // the bar and shows the container; a false result leaves the previous floatBar in place.
        if (floatBar.showFloat(floatContainer!!) { _ ->
                removeFloatBanner()
                setFloatContainerVisible(false)
            }) {
            this.floatBar = floatBar
            setFloatContainerVisible(true)
        }
    }

    private fun setFloatOperationVisible(visible: Boolean) {
        // Hidden uses INVISIBLE, so the widget keeps its place in the layout.
        floatOperationView?.visibility = if (visible) View.VISIBLE else View.INVISIBLE
    }

    private fun setViewClickable(view: View, clickable: Boolean) {
        // Clickable and focusable are toggled together, so a packed-up widget takes neither clicks
        // nor focus.
        view.isClickable = clickable
        view.isFocusable = clickable
    }

    /**
     * 检查是否需要展示升级弹窗
     */
    private fun checkUpgrade() {
        val provider = AppSettingsProvider.getInstance() ?: return
        // The flow's current value is taken to mean the upgrade result has come back.
        val resultReturned: Boolean = provider.getUpgradeAllowedFlow().value
        PvLOG.logDebug(
            "APPUpgrade",
            "checkUpgrade: 启动后是否展示过升级弹窗：$upgradeShown -- 升级接口是否返回了结果: $resultReturned"
        )
        if (!upgradeShown && resultReturned) {
            val upgradeInfo = provider.appInitConfig?.upgradeCheck
            val isForce = upgradeInfo?.isForceUpgrade() ?: false
            // Because && binds tighter than ||, a forced upgrade passes whether or not the
            // fragment is resumed, while an optional one passes only when it is resumed. For
            // example, isForce false, isNeedUpgrade true and not resumed gives false, and the
            // RESUMED collector tries again later.
            val needUpgrade = isForce || (upgradeInfo?.isNeedUpgrade() ?: false) && isResumed
            PvLOG.logDebug(
                "APPUpgrade",
                "checkUpgrade: 检查升级结果：$upgradeInfo - 是否需要升级：$needUpgrade"
            )
            if (needUpgrade) {
                // Set before the dialog is posted, so the flow, RESUMED and onResume callers
                // cannot trigger a second dialog.
                upgradeShown = true
                if (isForce) {
                    // A forced upgrade dialog is posted after 200 ms; an optional one is shown at
                    // once.
                    MainThreadHandler.postDelayed(200L) {
                        MainProvider.getInstance()?.showUpGradeDialog()
                    }
                } else {
                    MainProvider.getInstance()?.showUpGradeDialog()
                }
            }
        }
    }

    private fun tryShowDialog() {
        // Uses the top activity on the stack, which need not be this fragment's host.
        val activity = ActivityStack.getInstance().getTopActivity() ?: return
        val provider = DialogProvider.getInstance()
        // The dialog is shown only if the provider allows it and the activity is not finishing
        // when the callback runs.
        provider?.canShowDialog(activity) { canShow ->
            if (canShow && !activity.isFinishing) {
                provider.showDialog(activity)
            }
        }
    }
    //endregion
    //region 运营相关
        private fun reportWindowClick(bean: PvOperationTaskBean, select:String) {
        // select is the action label passed by the click handlers. Missing play info gives empty
        // duanju_id and duanju_name.
        val params = JSONObject()
        params.safePut("window_name","悬浮窗")
        params.safePut("peizhi_id",bean.taskId)
        params.safePut("position",bean.eventPos)
        params.safePut("content",select)
        params.safePut("duanju_id",bean.getCurShowPlayInfo()?.playId?:"")
        params.safePut("duanju_name",bean.getCurShowPlayInfo()?.playName?:"")
        addPageParams(params)
        getViewTrack().trackWithFlags("click_window", params)
    }

    private fun requestServerConfig() {
        OperationManager.Manager?.requestOperationConfig()
        // Tied to the view lifecycle scope, so the settings sync is cancelled when the view is
        // destroyed.
        viewLifecycleOwner.lifecycleScope.launch {
            AppSettingsProvider.getInstance()?.syncSettings()
        }
        getNoticeProvider()?.requestNotice()
        PvBenefitTabConfigManager.requestBenefitButtonConfig()
    }
    //endregion
    // region  生命周期
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        networkChangeReceiver = PvNetworkChangeReceiver(this, context)
        networkChangeReceiver.register()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The supplied inflater is not used; views are inflated from the application context, so
        // attributes resolve against the application's theme, not the activity's.
        return LayoutInflater.from(AppLaunchInfo.getApplication())
            .inflate(R.layout.pv_main_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // 初始化 viewPager & bottomTabView
        val viewPager = view.findViewById<ViewPager2>(R.id.viewPager)!!
        viewPager.isUserInputEnabled = false      // tab 之间不允许滑动切换
        // A limit of 3 with four pages keeps every tab page alive once it is created.
        viewPager.offscreenPageLimit = 3
        this@PvMainFragment.mViewPager = viewPager
        this@PvMainFragment.mBottomTabView = view.findViewById(R.id.bottomTabView)!!
        val adapter = PagerFragmentAdapter(requireActivity())
        // 初始化ViewPager适配器
        for (index in 0 until 4) {
            adapter.putFragment(index, createTabFragment(index))
        }
        this@PvMainFragment.mViewPagerAdapter = adapter
        mViewPager.adapter = mViewPagerAdapter
        // 初始化BottomTabView
        mBottomTabView.setOnTabClickListener(this)
        // 观察ViewModel
        activity?.let {
            // Every later viewModel access depends on this call, which runs only when an activity
            // is attached.
            initObservers(it)
        }
        floatViewState(view)
        initOperationView(view)
        observeOperations()
        EventBus.getInstance().with("KEY_HIDE_FLOAT_VIEW").observe(viewLifecycleOwner) {
            // Payloads that are not Boolean are ignored.
            if (it is Boolean){
                // The bar is hidden when the event is true, the container is empty, or the
                // MainRecommend tab is current. Otherwise it is shown.
                if (it || isFloatContainerEmpty()||viewModel.getTabIndexLiveData().value == PvIMainTabProvider.PvTab.MainRecommend.index) setFloatContainerVisible(false) else setFloatContainerVisible(true)
            }
        }
        // This is paired with removeLoginListener in onDestroy.
        requireAccount().addLoginListener(accountListener)
        // Refreshes operation config, server settings and series data each time the view is
        // created.
        OperationManager.Manager?.refresh()
        requestServerConfig()
        lifecycleScope.launch { FeedProviderLocator.getFeedProviderOrNull()?.refreshSeries() }
        // Collection pauses while the fragment is not resumed, and each notice emission tries to
        // show the dialog.
        lifecycleScope.launchWhenResumed {
            getNoticeProvider()
                ?.noticeFlow
                ?.collectLatest {
                    tryShowDialog()
                }
        }

        // Re-fetches the floating operation each time the view reaches STARTED. onResume also
        // calls it, so coming back from the background runs it twice.
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED){
                updateFloatingOperation()
            }
        }
        observerAppInitResultIfNeed()
    }
    override fun onResume() {
        super.onResume()
        // Each resume reports the tab bar load, refreshes the floating operation, records active
        // time and rechecks the upgrade dialog.
        reportTabBarLoad()
        updateFloatingOperation()
        NotificationPermissionGuide.recordActiveTime()
        checkUpgrade()
    }

    override fun onDestroy() {
        super.onDestroy()
        // A notify banner still showing here is marked closed in the activity-scoped view model
        // before it is removed.
        removeFloatBanner()
        networkChangeReceiver.unregister()
        requireAccount().removeLoginListener(accountListener)
    }
    //endregion

    override fun onStatusChanged(status: PvNetworkChangeReceiver.PvNetworkStatus?) {
         // On Wi-Fi or 4G with an empty account name, the account is cleared on IO in GlobalScope,
         // so the work is not tied to this fragment. Other statuses, including null, do nothing.
         when(status){
             PvNetworkChangeReceiver.PvNetworkStatus.CONNECTED_WIFI,
             PvNetworkChangeReceiver.PvNetworkStatus.CONNECTED_4G->{
                 if (TextUtils.isEmpty(requireAccount().name))
                     GlobalScope.launch(Dispatchers.IO) { requireAccount().clearAccount() }
             }
             else ->{

             }
        }
    }

    override fun onTabClick(view: View, index: Int) {
        // Read before selectTab, so the old and new tab can be compared.
        val oldTabIndex = viewModel.getCurrentTabIndex()
        viewModel.selectTab(index)

        // Only a real tab change re-requests the banner and resets the operation timer.
        // reportTabClick runs for every click, including repeats on the same tab.
        if (oldTabIndex != index){
           requestBanner()
            OperationManager.resetTimer("切换Tab")
        }
        reportTabClick(index)
        // 重复点击同一 tab 时滚动到顶部
        val tab = PvIMainTabProvider.PvTab.Main
        // Scroll-to-top runs only when both the old and new index equal PvTab.Main's index. A
        // failure in the page is logged, and pages that are not PvRefreshable get a warning.
        if (oldTabIndex == tab.index && index == tab.index) {
            val currentFragment = mViewPagerAdapter.getFragment(mViewPager.currentItem)
            if (currentFragment is PvRefreshable) {
                try {
                    currentFragment.handleTabDoubleClickScrollToTop()
                } catch (e: Exception) {
                    PvLOG.logError(
                        "scroll_top",
                        "onTabViewClick: 调用handleTabDoubleClickScrollToTop失败: ${e.message} fragment: $currentFragment"
                    )
                }
            } else {
                PvLOG.logWarn(
                    "scroll_top",
                    "onTabViewClick: 当前Fragment:[$currentFragment]未实现ITabDoubleClickScrollable接口"
                )
            }
        }
    }
    override fun onBenefitClick(view: View) {
        // Fast repeat clicks are dropped before anything is tracked or opened.
        if (ClickUtil.isFastClick())return
        PvLOG.logDebug("Tab_main", "点击福利按钮，打开福利页面")
        val params = JSONObject()
        params.safePut("page","福利页")
        params.safePut("page_type", "welfare")
        params.safePut("content", "Reward")
        // This local value shadows the field and comes from the view model. The from fields use
        // the same mapping as addFromPageParams, while the page is always the welfare page.
        val tabIndex = viewModel.getTabIndexLiveData().value?:0
        if (tabIndex == PvIMainTabProvider.PvTab.MainRecommend.index){
            params.safePut("from_page","推荐feed页")
            params.safePut("from_page_type", "recommendfeed")
        }else if(tabIndex == PvIMainTabProvider.PvTab.MainStore.index){
            params.safePut("from_page","短剧页")
            params.safePut("from_page_type", "duanju")
        }else if(tabIndex == PvIMainTabProvider.PvTab.MainCollect.index){
            params.safePut("from_page","短剧列表页")
            params.safePut("from_page_type", "duanjulist")
        }else if(tabIndex == PvIMainTabProvider.PvTab.MainMine.index){
            params.safePut("from_page","我的")
            params.safePut("from_page_type", "mine")
        }
        getViewTrack().trackWithFlags("click_mod_tabbar", params)
        getIncentiveCfgProviderOrNull()?.openWelfarePage()
        OperationManager.resetTimer("进入福利页")
    }

    override fun getViewTrackOptional(): ViewTrack? {
        // Tracking is delegated to the current page when it is a PvEvaFragment; otherwise null is
        // returned.
        val fragment = mViewPagerAdapter.getFragment(mViewPager.currentItem)
        if (fragment is PvEvaFragment){
            return fragment.getViewTrackOptional()
        }
        return null
    }

    // region 私有实现方法
    private fun applyOperationMap(map: Map<Int, TabAction>?) {
        // A null or empty map, a negative current index, or no entry for the current tab leaves
        // the widget unchanged.
        if (map.isNullOrEmpty()) {
            return
        }
        val index = viewModel.getCurrentTabIndex()
        if (index < 0) {
            return
        }
        when (map[index]) {
            is TabAction.PvExpandAction -> {
                val view = floatOperationView
                if (view != null && view.visibility == View.VISIBLE) {
                    // Expand slides the widget back to x 0 at full alpha over 300 ms and restores
                    // clickability only when the animation ends.
                    view.animate().translationX(0f).alpha(1f).setDuration(300L)
                        .withEndAction {
                            setViewClickable(view.getFloatIcon(), true)
                            setViewClickable(view.getContainer(), true)
                        }.start()
                }
            }
            is TabAction.PvPackUpAction -> {
                val view = floatOperationView
                if (view != null && view.visibility == View.VISIBLE) {
                    // Clicks are disabled before the 300 ms slide 48dp to the right at 0.35 alpha,
                    // so the packed widget cannot be tapped mid-animation.
                    setViewClickable(view.getFloatIcon(), false)
                    setViewClickable(view.getContainer(), false)
                    view.animate().translationX(ViewUtils.dpToPx(48)).alpha(0.35f).setDuration(300L).start()
                }
            }
            is TabAction.PvHideAction -> {
                // Expand and pack-up only animate a visible widget, but hide applies whatever the
                // current visibility is.
                setFloatOperationVisible(false)
            }
            else -> {}
        }
    }

    private fun updateFloatState() {
        // Runs on each RESUMED. A notify bar is reset when the view model says it is no longer
        // needed, a guide bar is left alone, and with no bar a banner is requested only if the
        // notify banner has not been closed.
        when (floatBar) {
            is PvNotifyFloatBannerBar -> {
                // Compared with false, so a null answer keeps the bar.
                val shouldHide = viewModel.needShowNotifyBanner() == false
                PvLOG.logDebug(
                    "BottomBannerBar",
                    "floatViewState: 【Home悬浮条】正在展示通知悬浮条，是否需要隐藏: $shouldHide"
                )
                if (shouldHide) {
                    viewModel.resetFloatBar()
                }
            }
            is LordeRexGuidebarView -> {
                PvLOG.logDebug(
                    "BottomBannerBar",
                    "floatViewState: 【Home悬浮条】正在展示继续观看悬浮条，不处理"
                )
            }
            else -> {
                if (!viewModel.isNotifyBannerClosed()) {
                    PvLOG.logDebug(
                        "BottomBannerBar",
                        "floatViewState: 【Home悬浮条】无悬浮条在展示且启动后未关闭过通知悬浮条"
                    )
                    requestBanner()
                } else {
                    PvLOG.logDebug(
                        "BottomBannerBar",
                        "floatViewState: 【Home悬浮条】无悬浮条在展示，关闭过通知悬浮条，页面OnResume的时候不显示历史记录悬浮条，只在切换tab的时候检查是否要显示继续观看"
                    )
                }
            }
        }
    }

    /**
     * 移除通知栏悬浮条
     */
    private fun removeFloatBanner() {
        // Only closing a notify banner sets the flag that stops updateFloatState from requesting a
        // banner on later resumes.
        if (floatBar is PvNotifyFloatBannerBar) {
            viewModel.setNotifyBannerClosed(true)
        }
        floatBar?.reset()
        floatBar = null
        floatContainer?.removeAllViews()
        floatContainer?.visibility = View.GONE
    }

    /**
     * 请求底部悬浮条
     */
    private fun requestBanner() {
        // requireContext throws if the fragment is not attached.
        viewModel.checkNeedShowFloatView(requireContext())
    }

    /**
     * 初始化浮动引导View
     */
    private fun floatViewState(v: View) {
        floatContainer = v.findViewById(R.id.fl_float_container)

        lifecycleScope.launchWhenCreated {
            // Collected on the fragment's lifecycle; a non-null bar is shown, and null clears the
            // banner and hides the container.
            viewModel.getFloatBarFlow().collectLatest { bar ->
                floatVisibleFlag = bar != null
                if (bar != null) {
                    showFloatBar(bar)
                } else {
                    removeFloatBanner()
                    setFloatContainerVisible(false)
                }
            }
        }
        lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED){
                updateFloatState()
            }
        }
    }

    /**
     * 初始化运营相关
     */
    private fun initOperationView(v: View) {
        floatOperationView = v.findViewById(R.id.pv_my_float_operation)
        // Starts visible; updateFloatingOperation hides it when there is no bean for the current
        // tab.
        floatOperationView?.visibility = View.VISIBLE
        // The icon click closes the widget and the container click opens the task's route, both
        // debounced.
        floatOperationView?.getFloatIcon()?.setDebounceClickListener {
            handleCloseClick(it)
        }
        floatOperationView?.getContainer()?.setDebounceClickListener {
            handleEnterClick(it)
        }
    }

    /**
     * 点击关闭按钮的处理逻辑
     */
    private fun handleCloseClick(view: View) {
        val tag = view.tag
        // Clicks before a bean has been bound find no PvOperationTaskBean tag and do nothing.
        if (tag is PvOperationTaskBean) {
            PvLOG.logDebug("operation_manager", "点击了 关闭悬浮窗$tag")
            reportWindowClick(tag, "关闭")
            // Hiding goes through OperationManager's action dispatch for the current tab instead
            // of setting visibility here.
            OperationManager.Manager?.dispatchAction(TabAction.PvHideAction(viewModel.getCurrentTabIndex()))
        }
    }

    /**
     * 点击悬浮窗的处理逻辑
     */
    private fun handleEnterClick(view: View) {
        val tag = view.tag
        if (tag is PvOperationTaskBean) {
            PvLOG.logDebug("operation_manager", "点击了 悬浮窗:$tag")
            reportWindowClick(tag, "进入")
            // Opens the route carried by the bean through the route dispatcher.
            PvRouteDispatcher.dispatch(tag.getTaskOpenRouter())
        }
    }
    //endregion
}
