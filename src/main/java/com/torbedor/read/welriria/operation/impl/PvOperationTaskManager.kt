/*
 * Holds operation tasks for the main tabs and shows them as dialogs, floating panels or splash
 * content. Server config tasks and forced tasks live in two in-memory lists guarded by one mutex.
 * Server tasks are fetched by requestOperationConfig; forced tasks are pushed in by
 * forceInsertOperationTask. getValidOperationTaskBean turns a tab index into a position string and
 * hands it to a per-type StrategyPicker. The picker tries forced tasks first for dialogs, then the
 * cached tasks, capped by exposure counts. hideTabPanel leads through showDialogWhenResumed and
 * showOperationDialog to showTaskDialog, moving stateFlow through Showing and Hidden until dismiss
 * callbacks reset it to Idle.
 */
package com.torbedor.read.welriria.operation.impl

import android.content.DialogInterface
import android.graphics.drawable.Drawable
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import app.InstallSourceUtil
import app.MainThreadHandler
import app.incentive.IncentiveCfgRouter
import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.account.api.requireAccount
import com.torbedor.read.welriria.appsflyer.PvIpuaDeeplinkManager
import com.torbedor.read.welriria.main.api.provider.PvIMainTabProvider
import com.torbedor.read.welriria.operation.api.bean.PvOperationTaskBean
import com.torbedor.read.welriria.operation.impl.dialog.BaseNotifyDialog
import com.torbedor.read.welriria.operation.impl.dialog.PvHourlyVipDialog
import com.torbedor.read.welriria.operation.impl.dialog.PvOperationDialog
import com.torbedor.read.welriria.operation.impl.dialog.PvSeriesGridDialog
import app.service.FeedProviderLocator
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import account.LoginBindProvider
import app.ctx.MainProvider
import operation.manager.OperationTaskStore
import operation.tab.PvForceOperationTriggerEvent
import operation.tab.LiveMap
import operation.tab.OperationManager
import operation.tab.OperationStatus
import operation.tab.TabAction
import org.json.JSONObject
import app.track.Trackable
import app.track.ViewTrack
import java.net.URL
import java.util.concurrent.atomic.AtomicBoolean

internal object PvOperationTaskManager : OperationManager {

    /**
     * Minimum gap between two accepted forced inserts. For example, inserts at 5000 ms and 5600 ms
     * are 600 ms apart, so the second returns false.
     */
    private const val forceInsertIntervalMs = 1000L

    /**
     * Starts as Finished. isPopupShowing and hideTabPanel treat Showing and Hidden as busy, and
     * every dismiss or cancel callback returns it to Idle.
     */
    private val stateFlow = MutableStateFlow<OperationStatus>(OperationStatus.Finished)

    /**
     * Seeded with an expand action for each of the three main tabs, so observers see every tab
     * expanded until dispatchAction replaces the entry.
     */
    private val tabActionMap = LiveMap<Int, TabAction>().apply {
        val main = PvIMainTabProvider.PvTab.MainStore
        put(main.index, TabAction.PvExpandAction(main.index))
        val collect = PvIMainTabProvider.PvTab.MainCollect
        put(collect.index, TabAction.PvExpandAction(collect.index))
        val profile = PvIMainTabProvider.PvTab.MainMine
        put(profile.index, TabAction.PvExpandAction(profile.index))
    }

    /**
     * Tab indexes hidden through PvHideAction. Nothing in this object removes them, so later
     * expand and pack-up actions for such a tab are ignored.
     */
    private val dismissedTabs = mutableSetOf<Int>()

    private val operationRepo = PvOperationRepo()

    // 当前弹窗引用，用于避免并发弹出
    private var currentDialog: DialogFragment? = null
    /**
     * Held apart from currentDialog so the recommended-series grid can be checked and dismissed on
     * its own; onSeriesGridDismissed clears it.
     */
    private var seriesGridDialog: DialogFragment? = null
    /**
     * The pending showOperationDialog coroutine. It is cancelled before a new one is launched and
     * on refresh, so at most one display attempt is pending.
     */
    private var dialogJob: Job? = null
    /**
     * Launch time of the last server request, written in that request's finally block and read by
     * the interval throttle in requestOperationConfig.
     */
    private var lastRequestTime = 0L
    /**
     * Written only inside a successful forced insert, so rejected inserts do not extend the
     * throttle window.
     */
    private var lastForceInsertTime = 0L

    /**
     * Kept as fixed instances so removeCallbacks can cancel a pending delayed post of the same
     * runnable.
     */
    private val storeTabTask = Runnable {
        dispatchAction(TabAction.PvExpandAction(PvIMainTabProvider.PvTab.MainStore.index))
    }

    private val collectTabTask = Runnable {
        dispatchAction(TabAction.PvExpandAction(PvIMainTabProvider.PvTab.MainCollect.index))
    }

    private val mineTabTask = Runnable {
        dispatchAction(TabAction.PvExpandAction(PvIMainTabProvider.PvTab.MainMine.index))
    }

    // 缓存管理
    private val mutex = Mutex()
    /**
     * Server config tasks in server order, which the picker uses as priority. The list is replaced
     * as a whole under mutex, never edited in place.
     */
    private var cachedTasks: MutableList<PvOperationTaskBean> = mutableListOf()
    /**
     * Forced tasks, newest first. Each change builds a new list under mutex and swaps it in.
     */
    private var forcedTasks: MutableList<PvOperationTaskBean> = mutableListOf()
    /**
     * Flipped by compareAndSet inside the request coroutine, so only one server request runs at a
     * time.
     */
    private val updating = AtomicBoolean(false)
    /**
     * Written from background coroutines, which is why notifyTriggerEvent uses postValue rather
     * than setValue.
     */
    private val triggerEvents = MutableLiveData<PvForceOperationTriggerEvent>()

    /**
     * Runs on first access of the object, so the last persisted config can be picked before any
     * network request finishes. When nothing is saved, cachedTasks stays empty.
     */
    init {
        // 从持久化存储恢复配置数据到内存缓存
        val savedConfig = OperationTaskStore.getOperationConfig()
        if (savedConfig != null) {
            cachedTasks = savedConfig.list.toMutableList()
        }
    }

    /**
     * Each picker reads this manager's caches through findForcedTask and filterCachedTasks. Only
     * the dialog picker checks forced tasks first.
     */
    private val splashPicker: StrategyPicker = StrategyPicker(SplashStrategy, this)
    private val floatingPicker = StrategyPicker(FloatingWindowStrategy, this)
    private val dialogPicker = StrategyPicker(DialogStrategy, this)

    override val tabActions: LiveData<Map<Int, TabAction>>
        get() = tabActionMap

    override val eventFlow: StateFlow<OperationStatus>
        get() = stateFlow.asStateFlow()

    /**
     * Hidden counts as showing, because showOperationDialog sets it while a dialog is still held.
     */
    override fun isPopupShowing(): Boolean {
        return stateFlow.value == OperationStatus.Showing || stateFlow.value == OperationStatus.Hidden
    }

    /**
     * Cancels the pending display, dismisses both dialogs and resets the status to Finished. It
     * also clears every forced task asynchronously, since taskId is null.
     */
    override fun refresh() {
        dialogJob?.cancel()
        currentDialog?.dismiss()
        seriesGridDialog?.dismiss()
        stateFlow.value = OperationStatus.Finished
        clearForceInterceptorCache("状态重置", null)
    }

    /**
     * Expand and pack-up only take effect for tabs not in dismissedTabs, while a hide is always
     * recorded. A pack-up for any tab cancels all three delayed expand runnables, so a pending
     * expand cannot reopen a collapsed panel.
     */
    override fun dispatchAction(action: TabAction) {
        if (action is TabAction.PvExpandAction) {
            // hide之后不需要expand
            if (!dismissedTabs.contains(action.tabIndex)) {
                PvLOG.logDebug("operation_manager", "展开：${action.tabIndex}")
                tabActionMap.put(action.tabIndex, action)
            }
        } else if (action is TabAction.PvPackUpAction) {
            MainThreadHandler.getHandler().removeCallbacks(storeTabTask)
            MainThreadHandler.getHandler().removeCallbacks(collectTabTask)
            MainThreadHandler.getHandler().removeCallbacks(mineTabTask)

            if (!dismissedTabs.contains(action.tabIndex)) {
                tabActionMap.put(action.tabIndex, action)
                PvLOG.logDebug("operation_manager", "折叠：${action.tabIndex}")
            }
        } else if (action is TabAction.PvHideAction) {
            tabActionMap.put(action.tabIndex, action)
            dismissedTabs.add(action.tabIndex)
        }
    }

    /**
     * Reschedules the tab's expand runnable after duration ms. Any earlier post is removed first,
     * so only the latest delay counts. Indexes other than the three main tabs are ignored.
     */
    override fun delayExpandFloatOperationStatus(duration: Long, index: Int) {
        when (index) {
            PvIMainTabProvider.PvTab.MainStore.index -> {
                MainThreadHandler.getHandler().removeCallbacks(storeTabTask)
                MainThreadHandler.postDelayed(duration, storeTabTask)
            }

            PvIMainTabProvider.PvTab.MainCollect.index -> {
                MainThreadHandler.getHandler().removeCallbacks(collectTabTask)
                MainThreadHandler.postDelayed(duration, collectTabTask)
            }

            PvIMainTabProvider.PvTab.MainMine.index -> {
                MainThreadHandler.getHandler().removeCallbacks(mineTabTask)
                MainThreadHandler.postDelayed(duration, mineTabTask)
            }
        }
    }

    /**
     * The exposure is recorded locally before reporting, so the strategies' isExceeded checks
     * count it. For resType 1 (dialog) or 2 (splash), a config refresh is posted 500 ms later on
     * the main handler.
     */
    override suspend fun reportOperationEvent(resType: Int, pos: String, taskId: String, playId: String) {
        // 记录曝光次数
        OperationTaskStore.recordExpose(resType, pos, taskId, playId)

        // 上报曝光事件
        operationRepo.reportExpose(taskId, resType.toString(), pos)

        if (InstallSourceUtil.sourceResolved) {
            PvLOG.logDebug("operation_manager", "场景：$pos 资源类型：${getResTypeName(resType)} 配置ID：$taskId 累计了曝光次数，触发配置更新")
        }

        if (resType == 1 || resType == 2) {
            // 弹窗或开屏曝光后，延迟刷新配置
            MainThreadHandler.postDelayed(500L) {
                requestOperationConfig()
            }
        }
    }

    /**
     * Shows only forced tasks: it takes the first valid one under mutex, and if there is none the
     * coroutine ends without showing anything. It runs in the view lifecycle scope and does not
     * change stateFlow.
     */
    override fun showTabPanel(fragment: Fragment, tabIndex: Int, viewTrack: ViewTrack?) {
        fragment.viewLifecycleOwner.lifecycleScope.launch {
            // 优先显示强插的运营位任务
            val forcedTask = mutex.withLock {
                forcedTasks.firstOrNull { it.isTaskValid() }
            } ?: return@launch
            showTaskDialog(fragment.parentFragmentManager, viewTrack, forcedTask)
        }
    }

    /**
     * Entry point for the regular tab dialog. It backs off while either dialog is on screen or the
     * status is Showing or Hidden, and otherwise defers to showDialogWhenResumed.
     */
    override fun hideTabPanel(fragment: Fragment, index: Int, viewTrack: ViewTrack?) {
        // 检查是否有弹窗显示
        if (currentDialog.isDialogShowing() || seriesGridDialog.isDialogShowing()) {
            PvLOG.logDebug("operation_manager", "当前正在一个弹窗在 PvShow")
            return
        }

        val currentState = stateFlow.value
        if (currentState == OperationStatus.Showing || currentState == OperationStatus.Hidden) {
            PvLOG.logDebug("operation_manager", "当前正在一个弹窗在 PvShow or PvLoading")
            return
        }

        showDialogWhenResumed(fragment, index, viewTrack)
    }

    /**
     * Maps the tab index to a position and routes by resType: 2 uses the splash picker with the
     * fixed position "boot", 3 uses the floating picker and 1 the dialog picker. Any other type
     * returns null. For example, index 98 with resType 1 looks up dialogs for
     * "cancel_recover_pop".
     */
    override fun getValidOperationTaskBean(
        index: Int,
        resType: Int,
        scene: String
    ): PvOperationTaskBean? {
        val pos = getTabPosition(index)
        if (InstallSourceUtil.sourceResolved) {
            PvLOG.logDebug("operation_manager", "$scene--> $pos 位置，获取 ${getResTypeName(resType)} 运营位数据")
        }

        // 开屏不依赖展示位置
        if (resType != 2
            && pos.isEmpty()
        ) {
            if (InstallSourceUtil.sourceResolved) {
                PvLOG.logDebug("operation_manager", "展示位置异常，无法获取运营位数据")
            }
            return null
        }

        val picker = when (resType) {
            2 -> {
                splashPicker.pickOperationTask(
                    resType = 2,
                    pos = "boot"
                )
            }

            3 -> {
                if (dismissedTabs.contains(index)) {
                    PvLOG.logDebug("operation_manager", "用户关闭了，不显示")
                }
                floatingPicker.pickOperationTask(resType, pos)
            }

            1 -> {
                dialogPicker.pickOperationTask(resType, pos)
            }

            else -> null
        }
        return picker
    }

    override val triggerEvent: LiveData<PvForceOperationTriggerEvent>
        get() = triggerEvents

    /**
     * 在Fragment处于resume状态时显示运营位弹窗
     */
    private fun showDialogWhenResumed(
        fragment: Fragment,
        index: Int,
        viewTrack: ViewTrack?,
    ) {
        // 如果Fragment的状态不是在resume，则不显示
        if (!fragment.isResumed) {
            PvLOG.logDebug("operation_manager", "当前Fragment的状态不是在resume")
            return
        }

        // Cancels the earlier pending attempt so repeated calls leave one. launchWhenResumed
        // suspends the block whenever the view lifecycle drops below resumed.
        dialogJob?.cancel()
        dialogJob = fragment.viewLifecycleOwner.lifecycleScope.launchWhenResumed {
            showOperationDialog(index, fragment, viewTrack)
        }
    }

    /**
     * 强制插入运营位任务到列表头部,失败则丢弃
     */
    override suspend fun forceInsertOperationTask(operationTask: PvOperationTaskBean, notifyDisplay: Boolean): Boolean {
        // 自然量用户的推荐剧弹窗，如果返回的剧没有达到6部，则跳过显示
        if (operationTask.checkElementType("local_nature_usr_short_play") &&
            operationTask.ixdaTraList.size < 6
        ) {
            PvLOG.logInfo("operation_manager", " 自然量用户-推荐剧弹窗，返回短剧数不足6部，不强插显示弹窗")
            return false
        }

        // The throttle is checked before taking the mutex. Its timestamp is only written on
        // success.
        val time = System.currentTimeMillis()
        if (time - lastForceInsertTime < forceInsertIntervalMs) {
            PvLOG.logInfo("operation_manager", "强制插入太频繁，跳过本次插入")
            return false
        }

        // Any exception while swapping the list is logged and turned into a false result.
        return try {
            mutex.withLock {
                // 插入到列表头部，确保优先级最高
                val newList = forcedTasks.toMutableList()
                newList.removeAll { it.taskId == operationTask.taskId }
                newList.add(0, operationTask)
                forcedTasks = newList
                lastForceInsertTime = time
                PvLOG.logDebug("operation_manager", "强制插入OperationTaskBean成功: taskId=${operationTask.taskId}")

                if (InstallSourceUtil.sourceResolved) {
                    PvLOG.logDebug("operation_manager", "当前缓存列表大小: ${forcedTasks.size}")
                    PvLOG.logDebug("operation_manager", "插入的任务详情: $operationTask")
                }
            }

            // Posted after the mutex is released, and only when the caller asks for a display
            // notification.
            if (notifyDisplay) {
                notifyTriggerEvent("force_insert", operationTask.taskId)
            }
            true
        } catch (e: Exception) {
            PvLOG.logErrorWithThrowable("operation_manager", "强制插入OperationTaskBean失败", e)
            false
        }
    }

    override fun showOperationPopup(
        viewTrack: Trackable?,
        jsonObject: JSONObject?,
        fragmentManager: FragmentManager,
        block: ((Boolean) -> Unit)?
    ) {
        // Stored in currentDialog so hideTabPanel and refresh see it. Its dismiss callback clears
        // the reference and sets Idle.
        currentDialog = BaseNotifyDialog.showSignInDialog(
            fragmentManager,
            viewTrack as ViewTrack?, { onExternalDismissed(it) }, { onExternalCancel() }, block
        )
    }

    /**
     * Clears the persisted config first, then both memory lists under mutex. The status and any
     * open dialog are left as they are.
     */
    override suspend fun reset() {
        OperationTaskStore.setOperationConfig(null)
        mutex.withLock {
            cachedTasks = mutableListOf()
            forcedTasks = mutableListOf()
        }
        PvLOG.logDebug("operation_manager", "clearCacheData - 已清除所有缓存数据")
    }

    /**
     * Returns without a request when the account name is empty, when a request is running, or when
     * interval is positive and has not yet passed. For example, with interval 60000, last request
     * at 100000 and now 130000, 30000 < 60000, so it skips and logs a wait of 00:30.
     */
    override fun requestOperationConfig(interval: Long) {
        val info = requireAccount()
        if (info.name.isEmpty()) return

        // Fast path on the calling thread. Two callers can both pass it, so the compareAndSet
        // inside the coroutine is what actually gates the request.
        if (updating.get()) {
            PvLOG.logDebug("operation_manager", "当前正在更新中，无需触发")
            return
        }

        val now = System.currentTimeMillis()
        if (interval > 0 && now - lastRequestTime < interval) {
            if (InstallSourceUtil.sourceResolved) {
                PvLOG.logInfo("operation_manager", "请求过于频繁，需要等待 ${formatDuration(interval - (now - lastRequestTime))} 后再次请求")
            }
            return
        }

        // Launched in GlobalScope, so the request is not tied to any screen's lifecycle.
        GlobalScope.launch {
            val atomic = getUpdatingFlag()
            // 快速失败：如果已经在更新中，直接返回
            if (!atomic.compareAndSet(false, true)) {
                PvLOG.logInfo("operation_manager", "请求已在执行中，跳过")
                return@launch
            }

            try {
                // Resets the incentive config provider, when one exists, before each server
                // request.
                IncentiveCfgRouter.getIncentiveCfgProviderOrNull()?.reset()
                PvLOG.logError("operation_manager", "开始更新本地缓存，请求服务端配置")
                // 执行请求
                val result = operationRepo.requestServerConfig(
                    listOf(
                        "boot",
                        "home",
                        "list",
                        "profile",
                        "player_lowerprice_subscribe",
                        "cancel_recover_pop",
                        "player"
                    ),
                    listOf(1, 2, 3)
                ) ?: return@launch

                // 更新内存缓存
                mutex.withLock {
                    // Replaced, not merged, so tasks missing from the new response are dropped.
                    cachedTasks = result.list.toMutableList()
                }

                if (InstallSourceUtil.sourceResolved) {
                    PvLOG.logDebug("operation_manager", "获取到运营位数据: $result")
                    result.list.forEach {
                        PvLOG.logDebug("operation_manager", "运营位数据列表：$it")
                    }
                }

                // Notifies listeners only when the fetched list has entries.
                if (cachedTasks.isNotEmpty()) {
                    notifyTriggerEvent("preload_config", null)
                }
            } catch (e: Exception) {
                if (InstallSourceUtil.sourceResolved) {
                    PvLOG.logDebug("operation_manager", "请求出错，$e ${e.stackTraceToString()}")
                }
            } finally {
                // 请求完成，释放标记
                atomic.set(false)
                lastRequestTime = now
            }
        }
    }

    /**
     * Downloads and decodes the image on the IO dispatcher. showOperationDialog only uses the
     * non-null result as a success signal, and exceptions reach its runCatching.
     */
    private suspend fun preloadImage(url: String): Drawable? {
        return withContext(Dispatchers.IO) {
            URL(url).openStream().use { Drawable.createFromStream(it, url) }
        }
    }

    /**
     * Works asynchronously: it removes every forced task when taskId is null, otherwise only that
     * id. Because it is launched, the list can still hold the task briefly after this returns.
     */
    private fun clearForceInterceptorCache(reason: String = "显示弹窗", taskId: String? = null) {
        GlobalScope.launch {
            mutex.withLock {
                // 未指定任务时清空全部强插数据
                forcedTasks = if (taskId == null) {
                    mutableListOf()
                } else {
                    forcedTasks.filterNot { it.taskId == taskId }.toMutableList()
                }
            }
            PvLOG.logDebug("operation_manager", "clearForceInterceptorCache - $reason")
        }
    }

    /**
     * Filters a snapshot copy by resource type, position and validity, keeping server order for
     * the picker's first-match loop.
     */
    private fun filterCachedTasks(resType: Int, pos: String): List<PvOperationTaskBean> {
        return cachedTasks.toList().filter {
            it.checkResType(resType)
                    && it.checkPositionType(pos) && it.isTaskValid()
        }
    }

    /**
     * The notification dialog shares currentDialog with the other single dialogs, so the busy
     * checks cover it.
     */
    private fun showNotifyDialog(
        data: PvOperationTaskBean,
        fm: FragmentManager,
        viewTrack: ViewTrack?
    ) {
        currentDialog = BaseNotifyDialog.show(
            fm,
            viewTrack,
            data, { onNotifyDismissed(it) }, { onNotifyCancel() }
        )
    }

    /**
     * 展示运营位弹窗
     */
    private suspend fun showOperationDialog(
        index: Int,
        fragment: Fragment,
        viewTrack: ViewTrack?
    ) {
        // Set before the lookup so hideTabPanel backs off during the image preload. Each early
        // return below resets the status to Idle.
        stateFlow.value = OperationStatus.Showing
        val task = getValidOperationTaskBean(index, 1, "准备展示弹窗")
        if (task == null) {
            PvLOG.logDebug("operation_manager", "没有获取到有效 弹窗 配置")
            stateFlow.value = OperationStatus.Idle
            return
        }
        if (InstallSourceUtil.sourceResolved) {
            PvLOG.logDebug("operation_manager", "当前获取到有效数据 位置：${task.eventPos} 数据是：$task")
        }
        // 仅仅预加载的时候 需要进行下载
        if (task.needPreLoadPic()) {
            val prePicUrl = task.getPicUrl()
            // A null or empty URL, or a failed preload, ends the attempt; the dialog is not shown
            // without its image.
            if (prePicUrl.isNullOrEmpty() || runCatching { preloadImage(prePicUrl) }.getOrNull() == null) {
                PvLOG.logDebug("operation_manager", "图片预加载失败")
                stateFlow.value = OperationStatus.Idle
                return
            }
        }
        // 等待期间任务可能已失效
        if (!task.isTaskValid()) {
            PvLOG.logDebug("operation_manager", "图片预加载完成后，数据无效了，本次显示弹窗失败")
            stateFlow.value = OperationStatus.Idle
            return
        }
        // The tab check and the dialog display run on Dispatchers.Main.
        withContext(Dispatchers.Main) {
            // A null index, when no tab provider exists, never equals index, so nothing is shown.
            val curTabIndex = PvIMainTabProvider.getProvider()?.getCurTabIndex()
            // Checked on the main thread, since the fragment can leave the resumed state while the
            // image loads.
            if (index != curTabIndex || !fragment.isResumed) {
                PvLOG.logDebug("operation_manager", "触发的主界面tab 和当前显示tab不是同一个，不显示弹窗")
                stateFlow.value = OperationStatus.Idle
                return@withContext
            }
            showTaskDialog(fragment.parentFragmentManager, viewTrack, task)
            // The state is Idle when no dialog is held, otherwise Hidden while either dialog is held.
            stateFlow.value = if (currentDialog == null && seriesGridDialog == null) OperationStatus.Idle else OperationStatus.Hidden
        }
    }

    /**
     * Silently shows nothing while a login bind can be shown, an update is checked or running, or
     * the feed is loading; stateFlow is left to the caller. Otherwise it picks the dialog by
     * element type: series grid, hourly VIP for a "gear" task with sourceType 1080, notification,
     * or the general operation dialog.
     */
    private fun showTaskDialog(
        fm: FragmentManager,
        viewTrack: ViewTrack?,
        data: PvOperationTaskBean
    ) {
        val mainProvider = MainProvider.getInstance()
        val loginBindProvider = LoginBindProvider.provider

        // 如果需要展示登录绑定，则不显示运营位弹窗
        if (loginBindProvider != null && loginBindProvider.canShowLoginBind()) {
            return
        }

        // 如果正在升级中，则不显示运营位弹窗
        if (mainProvider != null) {
            if (mainProvider.isUpdateChecked() || mainProvider.isUpdating()) {
                return
            }
        }

        // 如果正在加载剧集，则不显示运营位弹窗
        val feedProvider = FeedProviderLocator.getFeedProviderOrNull()
        if (feedProvider != null && feedProvider.isLoading()) {
            return
        }

        // Any grid already on screen is dismissed first, so only one grid shows. After a
        // successful show, the deeplink deal time is recorded and this task's forced entry is
        // removed so it is not shown again.
        if (data.checkElementType("local_nature_usr_short_play")) {
            // 推荐剧弹窗，显示剧列表
            if (seriesGridDialog.isDialogShowing()) {
                seriesGridDialog?.dismiss()
            }
            seriesGridDialog = PvSeriesGridDialog.show(
                fm,
                viewTrack,
                data,
                { onSeriesGridDismissed(it) },
                { onSeriesGridCancel() }
            )
            if (seriesGridDialog != null) {
                PvIpuaDeeplinkManager.recordDealTime()
                clearForceInterceptorCache("显示推剧弹窗", data.taskId)
            }
        } else if (data.checkElementType("gear") && data.simpleGear?.sourceType == 1080) {
            // 小时卡档位弹窗
            currentDialog = PvHourlyVipDialog.show(fm, data, viewTrack, { onHourlyVipDismissed(it) })
        } else if (data.isNotification()) {
            // 通知栏弹窗
            showNotifyDialog(
                data,
                fm,
                viewTrack
            )
        } else {
            // 普通运营位弹窗
            currentDialog = PvOperationDialog.show(
                fm,
                viewTrack,
                data,
                { onOperationDismissed(it) },
                { onOperationCancel() })
        }
    }

    // 辅助方法
    private fun getTabPosition(index: Int): String {
        // Unknown indexes give an empty string, which getValidOperationTaskBean treats as no
        // position except for splash. The special indexes 99, 98 and 97 map to the player
        // positions used in the server request.
        return when (index) {
            PvIMainTabProvider.PvTab.MainStore.index -> "home"
            PvIMainTabProvider.PvTab.MainCollect.index -> "list"
            PvIMainTabProvider.PvTab.MainMine.index -> "profile"
            99 -> "player_lowerprice_subscribe"
            98 -> "cancel_recover_pop"
            97 -> "player"
            else -> ""
        }
    }

    private fun getResTypeName(resType: Int): String {
        return when (resType) {
            1 -> "弹窗"
            2 -> "开屏"
            3 -> "悬浮窗"
            else -> "unknow"
        }
    }

    /**
     * For example, 3,725,000 ms gives 62 minutes, 5 seconds and 1 hour, so "1:02:05"; 90,000 ms
     * gives "01:30". String.format uses the default locale.
     */
    private fun formatDuration(ms: Long): String {
        val minutes = ms / 1000 / 60
        val seconds = ms / 1000 % 60
        val hours = minutes / 60

        return if (hours > 0) {
            String.format("%d:%02d:%02d", hours, minutes % 60, seconds)
        } else {
            String.format("%02d:%02d", minutes, seconds)
        }
    }

    // 通知栏弹窗关闭监听
    private fun onNotifyDismissed(dialog: DialogInterface) {
        // Dismiss clears the reference as well as setting Idle, while the cancel handlers only set
        // Idle. This lets the busy checks in hideTabPanel pass again once the dialog is gone.
        currentDialog = null
        stateFlow.value = OperationStatus.Idle
    }

    // 通知栏弹窗取消监听
    private fun onNotifyCancel() {
        stateFlow.value = OperationStatus.Idle
    }

    // 推荐剧弹窗关闭监听
    private fun onSeriesGridDismissed(dialog: DialogInterface) {
        // The grid's dismiss callback is the only place seriesGridDialog is cleared besides a new
        // show replacing it.
        seriesGridDialog = null
        stateFlow.value = OperationStatus.Idle
        PvLOG.logDebug("operation_manager", "宫格弹窗已关闭")
    }

    // 推荐剧弹窗取消监听
    private fun onSeriesGridCancel() {
        stateFlow.value = OperationStatus.Idle
        PvLOG.logDebug("operation_manager", "宫格弹窗取消")
    }

    // 小时卡弹窗关闭监听
    private fun onHourlyVipDismissed(dialog: DialogInterface) {
        currentDialog = null
        stateFlow.value = OperationStatus.Idle
    }

    // 运营位弹窗关闭监听
    private fun onOperationDismissed(dialog: DialogInterface) {
        currentDialog = null
        stateFlow.value = OperationStatus.Idle
    }

    // 运营位弹窗取消监听
    private fun onOperationCancel() {
        stateFlow.value = OperationStatus.Idle
    }

    // 外部运营位弹窗关闭监听
    private fun onExternalDismissed(dialog: DialogInterface) {
        currentDialog = null
        stateFlow.value = OperationStatus.Idle
    }

    // 外部运营位弹窗取消监听
    private fun onExternalCancel() {
        stateFlow.value = OperationStatus.Idle
    }

    /**
     * Returns the first match in list order, which is newest insert first. It bypasses exposure
     * caps and the gear account check applied to cached tasks.
     */
    private fun findForcedTask(resType: Int, pos: String): PvOperationTaskBean? {
        return forcedTasks.firstOrNull {
            it.checkResType(resType)
                    && it.checkPositionType(pos) && it.isTaskValid()
        }
    }

    /**
     * Returns the same AtomicBoolean that requestOperationConfig flips, so outside callers share
     * its in-progress state.
     */
    fun getUpdatingFlag(): AtomicBoolean = updating

    // Dialog 状态检查
    private fun DialogFragment?.isDialogShowing(): Boolean {
        // False for null, for a fragment not added, or when its dialog is not created or not
        // showing.
        return this?.isAdded == true && this.dialog?.isShowing == true
    }

    // 通知触发事件
    private fun notifyTriggerEvent(reason: String, taskId: String?) {
        // Uses postValue, so if several events are posted before the main thread runs, observers
        // see only the latest.
        try {
            val event = PvForceOperationTriggerEvent.create(reason, taskId)
            triggerEvents.postValue(event)
            PvLOG.logDebug("operation_manager", "已通知触发运营位弹窗显示: $event")
        } catch (e: Exception) {
            PvLOG.logErrorWithThrowable("operation_manager", "通知触发运营位弹窗失败", e)
        }
    }

    /**
     * 使用StrategyPicker类来统一处理不同类型的数据获取策略
     * @param strategy 数据处理策略
     * @param manager 运营位管理器
     */
    private class StrategyPicker(
        private val strategy: OperationStrategy,
        private val manager: PvOperationTaskManager
    ) {

        /**
         * 按策略获取可展示的运营位数据
         * @param resType 资源类型
         * @param pos 位置
         * @return 处理后的数据
         */
        fun pickOperationTask(resType: Int, pos: String): PvOperationTaskBean? {

            // Only DialogStrategy overrides isForceFirst, so forced tasks take precedence for
            // dialogs alone.
            if (strategy.isForceFirst()) {
                val operationTaskBean = manager.findForcedTask(resType, pos)
                if (operationTaskBean != null) {
                    if (InstallSourceUtil.sourceResolved) {
                        PvLOG.logInfo("operation_manager", "$pos 获取 ${manager.getResTypeName(resType)} 运营位数据,返回强插数据：$operationTaskBean")
                    }
                    return operationTaskBean
                }
            }

            // 1) 过滤出候选配置
            val cfgs = manager.filterCachedTasks(resType, pos)

            if (cfgs.isEmpty()) {
                if (InstallSourceUtil.sourceResolved) {
                    PvLOG.logDebug("operation_manager", "$pos 获取 ${manager.getResTypeName(resType)} 运营位数据，没有找到任何有效配置")
                }
                return null
            }

            // 2) 按顺序查找符合条件的配置(周期内展示限制)
            var picked: PvOperationTaskBean? = null
            var checkedCount = 0

            // The first candidate that is neither capped nor a skipped gear task wins. For
            // example, with [A capped, B a gear task with isVisitor() true, C], C is picked and
            // checkedCount is 3.
            for (cfg in cfgs) {
                checkedCount++
                if (InstallSourceUtil.sourceResolved) {
                    PvLOG.logDebug("operation_manager", "$pos 获取 ${manager.getResTypeName(resType)} 运营位数据，检查第 $checkedCount 个任务：${cfg.taskId}")
                }

                if (strategy.isExceeded(cfg)) {
                    if (InstallSourceUtil.sourceResolved) {
                        PvLOG.logDebug("operation_manager", "$pos 获取 ${manager.getResTypeName(resType)} 运营位数据，任务 ${cfg.taskId} 已达周期展示上限，尝试下一个")
                    }
                    continue
                }

                // Only gear tasks with a simpleGear are subject to the account check. Other
                // element types go straight to being picked.
                if (cfg.checkElementType("gear") && cfg.simpleGear != null) {
                    val isVip = requireAccount().isVisitor()
                    // 如果是vip，则跳过小时卡配置
                    if (isVip) {
                        if (InstallSourceUtil.sourceResolved) {
                            PvLOG.logDebug("operation_manager", "$pos 获取 ${manager.getResTypeName(resType)} 运营位数据，任务 ${cfg.taskId} 是小时卡，当前账号是VIP，尝试下一个配置")
                        }
                        continue
                    }
                }

                picked = cfg
                break
            }

            if (picked == null) {
                if (InstallSourceUtil.sourceResolved) {
                    PvLOG.logDebug("operation_manager", "$pos 获取 ${manager.getResTypeName(resType)} 运营位数据，检查了 $checkedCount 个任务，均不符合条件")
                }
                return null
            }

            // The stored triple is read as timestamp, task id and play id of the last saved play
            // for this type and position.
            val displayPair = OperationTaskStore.getTimestampInfo(resType, pos)
            val timestamp = displayPair.first

            // With no positive timestamp or an empty saved task id, a plain copy with the position
            // is returned. Otherwise the strategy's copyWithPlay decides, and for dialogs it can
            // return null, which fails the whole pick without trying another candidate.
            val retType = if (timestamp <= 0 || displayPair.second.isEmpty()) {
                strategy.copyWithPos(picked, pos)
            } else {
                strategy.copyWithPlay(picked, pos, timestamp, displayPair.second, displayPair.third)
            }

            if (InstallSourceUtil.sourceResolved) {
                if (retType != null) {
                    PvLOG.logDebug("operation_manager", "$pos 获取 ${manager.getResTypeName(resType)} 运营位数据，成功获取任务：${retType.taskId}（检查了 $checkedCount 个任务）")
                } else {
                    PvLOG.logDebug("operation_manager", "$pos 获取 ${manager.getResTypeName(resType)} 运营位数据，策略处理后返回null")
                }
            }

            return retType
        }
    }

    /**
     * 数据处理策略接口
     */
    private sealed interface OperationStrategy {

        /**
         * 是否优先使用强插数据
         */
        fun isForceFirst(): Boolean = false

        /**
         * 判断数据是否超过限制
         * @param originData 原始数据
         * @return 是否超过限制
         */
        fun isExceeded(originData: PvOperationTaskBean): Boolean

        /**
         * 根据上次播放信息复制数据
         * @param originData 原始数据
         * @param pos 位置
         * @param timeStamp 时间戳
         * @param taskId 任务ID
         * @param playId 播放ID
         * @return 处理后的数据
         */
        fun copyWithPlay(
            originData: PvOperationTaskBean,
            pos: String,
            timeStamp: Long,
            taskId: String,
            playId: String,
        ): PvOperationTaskBean?

        /**
         * 复制数据并设置位置
         * @param originData 原始数据
         * @param pos 位置
         * @return 处理后的数据
         */
        fun copyWithPos(originData: PvOperationTaskBean, pos: String): PvOperationTaskBean
    }

    /**
     * 开屏策略实现
     */
    private object SplashStrategy : OperationStrategy {

        /**
         * A showCount of 0 means unlimited. Otherwise the task is capped once exposeCount >=
         * showCount; for example, showCount 2 with 2 recorded exposures returns true.
         */
        override fun isExceeded(originData: PvOperationTaskBean): Boolean {
            return if (originData.showCount == 0) {
                if (InstallSourceUtil.sourceResolved) {
                    PvLOG.logDebug("operation_manager", "开屏 ${originData.taskId} 周期内展示不限次数，当前配置限制:${originData.showCount}")
                }
                false
            } else {
                val exposeCount = OperationTaskStore.getExposeCount(originData.taskId)
                if (InstallSourceUtil.sourceResolved) {
                    PvLOG.logDebug("operation_manager", "开屏 ${originData.taskId}  周期内已展示 $exposeCount 次，当前配置限制:${originData.showCount}")
                }
                exposeCount >= originData.showCount
            }
        }

        override fun copyWithPlay(
            originData: PvOperationTaskBean,
            pos: String,
            timeStamp: Long,
            taskId: String,
            playId: String
        ): PvOperationTaskBean {
            // Copies before mutating so the cached task stays untouched. The play index is updated
            // only when the saved task id matches this task.
            val dataCopy = originData.copy()
            dataCopy.eventPos = pos
            if (taskId == dataCopy.taskId) {
                // 该配置是最后一个保存的播放配置
                dataCopy.updateShowPlayIndex(taskId, playId, true)
            }
            return dataCopy
        }

        override fun copyWithPos(
            originData: PvOperationTaskBean,
            pos: String
        ): PvOperationTaskBean {
            return originData.copy().apply {
                eventPos = pos
            }
        }
    }

    /**
     * 悬浮窗策略实现
     */
    private object FloatingWindowStrategy : OperationStrategy {

        /**
         * Floating tasks are never capped by exposure count.
         */
        override fun isExceeded(originData: PvOperationTaskBean): Boolean {
            // 悬浮窗不做次数判定
            return false
        }

        override fun copyWithPlay(
            originData: PvOperationTaskBean,
            pos: String,
            timeStamp: Long,
            taskId: String,
            playId: String
        ): PvOperationTaskBean {
            // Elapsed milliseconds since the saved play. For example, a timestamp 10 minutes old
            // against a 5-minute interval passes true to updateShowPlayIndex.
            val durationMs = System.currentTimeMillis() - timeStamp

            val dataCopy = originData.copy()
            dataCopy.eventPos = pos
            if (taskId == dataCopy.taskId) {
                // 该配置是最后一个保存的播放配置
                dataCopy.updateShowPlayIndex(taskId, playId, durationMs >= dataCopy.getTaskTimeInterval())
            }
            return dataCopy
        }

        override fun copyWithPos(
            originData: PvOperationTaskBean,
            pos: String
        ): PvOperationTaskBean {
            val dataCopy = originData.copy()
            dataCopy.eventPos = pos
            return dataCopy
        }

    }

    /**
     * 弹窗策略实现
     */
    private object DialogStrategy : OperationStrategy {
        /**
         * Makes the dialog picker return a valid forced task before looking at cached tasks.
         */
        override fun isForceFirst(): Boolean = true

        override fun isExceeded(originData: PvOperationTaskBean): Boolean {
            return if (originData.showCount == 0) {
                if (InstallSourceUtil.sourceResolved) {
                    PvLOG.logDebug("operation_manager", "弹窗 ${originData.taskId} 周期内展示不限次数，当前配置限制:${originData.showCount}")
                }
                false
            } else {
                val exposeCount = OperationTaskStore.getExposeCount(originData.taskId)
                if (InstallSourceUtil.sourceResolved) {
                    PvLOG.logDebug("operation_manager", "弹窗 ${originData.taskId}  周期内已展示 $exposeCount 次，当前配置限制:${originData.showCount}")
                }
                exposeCount >= originData.showCount
            }
        }

        override fun copyWithPlay(
            originData: PvOperationTaskBean,
            pos: String,
            timeStamp: Long,
            taskId: String,
            playId: String
        ): PvOperationTaskBean? {
            // Compared against getTaskTimeInterval in milliseconds. If the last saved play was 2
            // minutes ago and the interval is 5 minutes, this returns null and no dialog is picked
            // for the position.
            val durationMs = System.currentTimeMillis() - timeStamp
            val dataCopy = originData.copy()
            dataCopy.eventPos = pos
            if (durationMs >= dataCopy.getTaskTimeInterval()) {
                // 该配置是最后一个保存的播放配置
                dataCopy.updateShowPlayIndex(taskId, playId, true)
                return dataCopy
            }
            return null
        }

        override fun copyWithPos(
            originData: PvOperationTaskBean,
            pos: String
        ): PvOperationTaskBean {
            return originData.copy().apply {
                eventPos = pos
            }
        }

    }
}
