/*
 * Decides whether the notification permission prompt should appear for a given opportunity, and
 * launches it. Callers are expected to call needShow first and then requestPermission. needShow
 * sets the in-memory scene, which requestPermission, buildReportJson and the callback's scene
 * consumption all read. All counters and timestamps live in KeyValueStore. When the main config
 * provider reports isActive, the code runs in a sandbox where a "day" lasts 5 minutes instead of
 * 24 hours; this changes isSameDay, getDayDiff and every show interval.
 * NotificationPermissionCallback writes the outcome back through recordDenyTime and resetDenyInfo.
 */
package com.torbedor.read.welriria.main.impl.view

import android.Manifest
import android.os.Build
import android.util.Log
import androidx.core.app.ActivityCompat
import androidx.fragment.app.FragmentActivity
import analytics.AnalyticsTracker
import app.ActivityStack
import app.AppLaunchInfo
import app.config2.AppSettingsProvider
import app.ctx.MainCfgProviderLoader
import app.ctx.PendingScene
import app.ctx.PvOpportunity
import app.incentive.IncentiveCfgRouter
import app.service.PlayerProvider
import app.track.Trackable
import app.track.putIfAbsent
import app.track.trackWithFlags
import account.MineCfgProviderAccess
import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.account.api.requireAccount
import com.torbedor.read.welriria.common_business.ab.test.api.PvABTest
import com.torbedor.read.welriria.common_business.ab.test.api.getNotifyValue
import permission.PermissionManager
import push2.PushProvider
import storage.KeyValueStore
import java.util.Calendar
import kotlin.math.abs
import org.json.JSONObject

object NotificationPermissionGuide {

    /**
     * 当日累计次数：请求权限时+1，距上次拒绝超过间隔时长后重置为0次
     */
    private const val KEY_CURRENT_DAY_DENY_COUNT = "key_current_day_deny_count"
    /**
     * Stays 0 until the first denial; 0 makes every deny interval span from the epoch.
     */
    private const val KEY_LAST_DENY_TIME = "key_last_deny_time"
    /**
     * Set only on the system-dialog path, and read by shouldShowCustomDialog. KEY_REQUESTED, by
     * contrast, is set on every request.
     */
    private const val KEY_PERMISSION_REQUESTED = "key_permission_requested" // 是否请求过系统权限弹窗
    private const val KEY_PLAY_TIME_REQUEST_TIME = "key_play_time_request_time" // 播放时长判断 - 上一次展示权限弹窗时间
    private const val KEY_WELFARE_REQUEST_TIME = "key_welfare_request_time" // 福利签到 - 上一次展示权限弹窗时间
    // 累计拒绝次数
    private const val KEY_DENY_COUNT = "key_deny_count"
    // 是否已经展示过
    private const val KEY_REQUESTED = "key_requested"
    // 首次启动应用时间
    private const val KEY_FIRST_LAUNCH_TIME = "first_launch_time"
    // 上一次活跃时间
    private const val KEY_LAST_ACTIVE_TIME = "last_active_time"
    // 最近一次充值时间
    private const val KEY_LAST_CHARGE_TIME = "last_charge_time"
    // 连续活跃天数
    private const val KEY_CONTINUE_ACTIVE_DAY = "continue_active_day"
    // 最近一次弹窗展示时间
    private const val KEY_LAST_SHOW_TIME = "last_show_time"
    // 沙盒环境一天的开始时间
    private const val KEY_SANDBOX_DAY_START= "key_sandbox_day_start"

    private const val TAG = "NotificationGuide"

    private val maxShowsPerDay = 2

    // 自定义填写统计使用
    private var scene: String = ""

    // 启动后是否打开过播放器
    private var playerOpenedAfterLaunch: Boolean = false

    /**
     * In the sandbox, two times count as the same day when they are less than 5 minutes apart:
     * 299999 ms apart is true, 300000 is false. Otherwise it compares calendar year, month and day
     * in the default time zone.
     */
    private fun isSameDay(timestamp1: Long, timestamp2: Long): Boolean {
        if (MainCfgProviderLoader.findMainCfgProvider()?.isActive() == true) {
            // diff 小于间隔时长为 true
            return abs(timestamp1 - timestamp2) < getIntervalMillis()
        } else {
            val calendar1 = Calendar.getInstance().apply { timeInMillis = timestamp1 }
            val calendar2 = Calendar.getInstance().apply { timeInMillis = timestamp2 }

            return calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR) &&
                    calendar1.get(Calendar.MONTH) == calendar2.get(Calendar.MONTH) &&
                    calendar1.get(Calendar.DAY_OF_MONTH) == calendar2.get(Calendar.DAY_OF_MONTH)
        }
    }

    /**
     * 记录首次启动时间
     */
    fun recordFirstLaunchTime() {
        // The first stored value is never overwritten, so this keeps the earliest launch time.
        if (getFirstLaunchTime() > 0) return // 已记录，直接返回
        val time = System.currentTimeMillis()
        KeyValueStore.getInstance().putLong(KEY_FIRST_LAUNCH_TIME, time)
    }

    /**
     * 记录活跃时间并统计连续活跃天数
     */
    fun recordActiveTime() {
        // Must run before the new time is stored, because the streak check reads the previous
        // active time.
        setContinueActiveDays()
        val time = System.currentTimeMillis()
        KeyValueStore.getInstance().putLong(KEY_LAST_ACTIVE_TIME, time)
    }

    /**
     * 统计连续活跃天数
     */
    private fun setContinueActiveDays() {
        // With no stored time the value is 0, so the first call is never the same day and falls
        // through to the reset branch.
        val lastActiveTime = getLastActiveTime()
        val currentTime = System.currentTimeMillis()
        if (isSameDay(currentTime, lastActiveTime)) {
            PvLOG.logDebug(TAG, "setContinueActiveDays: 同一天活跃，不统计")
            return
        }
        // A gap of anything other than exactly one day restarts the streak at 1. This includes the
        // first run, where the gap from 0 is huge.
        if (!isContinuousActive()) {
            PvLOG.logDebug(TAG, "setContinueActiveDays: 非连续活跃，重置连续活跃天数")
            KeyValueStore.getInstance().putInt(KEY_CONTINUE_ACTIVE_DAY, 1)
            return
        }
        // Exactly one day later, the streak grows by one, for example from 3 to 4.
        val activeDays = getContinueActiveDays() + 1
        PvLOG.logDebug(TAG, "setContinueActiveDays: 累计已活跃 $activeDays 天")
        KeyValueStore.getInstance().putInt(KEY_CONTINUE_ACTIVE_DAY, activeDays)
    }

    /**
     * 记录最近一次充值时间
     */
    fun recordChargeTime() {
        val time = System.currentTimeMillis()
        KeyValueStore.getInstance().putLong(KEY_LAST_CHARGE_TIME, time)
    }

    /**
     * 记录弹窗展示时间
     */
    fun recordShowTime() {
        val time = System.currentTimeMillis()
        KeyValueStore.getInstance().putLong(KEY_LAST_SHOW_TIME, time)
    }

    /**
     * 记录已请求过系统权限弹窗
     */
    private fun markPermissionRequested() {
        KeyValueStore.getInstance().putBoolean(KEY_PERMISSION_REQUESTED, true)
    }

    /**
     * 保存当日拒绝的次数
     */
    private fun saveCurrentDayDenyCount(denyCount: Int) {
        KeyValueStore.getInstance().putInt(KEY_CURRENT_DAY_DENY_COUNT, denyCount)
    }

    /**
     * 保存累计拒绝的次数
     */
    private fun saveDenyCount(denyCount: Int) {
        // 拒绝次数 >= 5次 时显示卡片
        MineCfgProviderAccess.getMineCfgProviderOrNull()?.setCardVisible(denyCount >= 5)
        // The card visibility is updated on every save. Going from 4 to 5 denials turns it on, and
        // resetDenyInfo's 0 turns it off.
        KeyValueStore.getInstance().putInt(KEY_DENY_COUNT, denyCount)
    }

    fun setPlayerOpened(value: Boolean) {
        playerOpenedAfterLaunch = value
    }

    /**
     * 计算两个时间相差的天数，沙盒环境按间隔时长计算
     */
    private fun getDayDiff(latestTime: Long, srcTime: Long): Int {
        // In the sandbox this is the raw gap divided by 5 minutes: an 11-minute gap gives 2.
        return if (MainCfgProviderLoader.findMainCfgProvider()?.isActive() == true) {
            ((latestTime - srcTime) / (getIntervalMillis())).toInt()
        } else {
            val dayStart = Calendar.getInstance().apply {
                timeInMillis = latestTime
            }
            val activeStart = Calendar.getInstance().apply {
                timeInMillis = srcTime
            }
            // Both times are cut back to midnight so only the calendar days count: 23:50 on one
            // day and 00:10 on the next give a diff of 1.
            dayStart.set(Calendar.HOUR_OF_DAY, 0)
            dayStart.set(Calendar.MINUTE, 0)
            dayStart.set(Calendar.SECOND, 0)
            dayStart.set(Calendar.MILLISECOND, 0)
            activeStart.set(Calendar.HOUR_OF_DAY, 0)
            activeStart.set(Calendar.MINUTE, 0)
            activeStart.set(Calendar.SECOND, 0)
            activeStart.set(Calendar.MILLISECOND, 0)

            return ((dayStart.timeInMillis - activeStart.timeInMillis) / (getIntervalMillis())).toInt()
        }
    }

    private fun getContinueActiveDays(): Int {
        return KeyValueStore.getInstance().getInt(KEY_CONTINUE_ACTIVE_DAY, 0)
    }

    /**
     * 0: 代表不计入连续活跃天数
     * 1：代表连续活跃天数
     */
    private fun isContinuousActive(): Boolean {
        val activeTime = getLastActiveTime()
        val currentTime = System.currentTimeMillis()
        val day = getDayDiff(currentTime, activeTime)
        return day == 1
    }

    private fun getCurrentDayDenyCount(): Int {
        return KeyValueStore.getInstance().getInt(KEY_CURRENT_DAY_DENY_COUNT, 0)
    }

    /**
     * 已请求过权限
     */
    fun isRequested(): Boolean = KeyValueStore.getInstance().getBoolean(KEY_REQUESTED, false)

    /**
     * 累计拒绝次数
     */
    fun getDenyCount(): Int {
        return KeyValueStore.getInstance().getInt(KEY_DENY_COUNT, 0)
    }

    /**
     * 记录最近一次拒绝时间，需要在 回调 onDenied 中执行
     */
    fun recordDenyTime() {
        // Reads the stored count before adding one, so a repeated call counts twice.
        saveDenyCount(getDenyCount() + 1)
        saveLastDenyTime(System.currentTimeMillis())
    }

    private fun getLastDenyTime(): Long {
        return KeyValueStore.getInstance().getLong(KEY_LAST_DENY_TIME, 0L)
    }

    private fun saveLastDenyTime(time: Long) {
        KeyValueStore.getInstance().putLong(KEY_LAST_DENY_TIME, time)
    }

    /**
     * 是否请求过系统弹窗
     */
    private fun isPermissionRequested(): Boolean {
        return KeyValueStore.getInstance().getBoolean(KEY_PERMISSION_REQUESTED, false)
    }

    /**
     * 首次启动时间
     */
    fun getFirstLaunchTime(): Long {
        return KeyValueStore.getInstance().getLong(KEY_FIRST_LAUNCH_TIME, 0L)
    }

    /**
     * 最近一次活跃时间
     */
    fun getLastActiveTime(): Long {
        return KeyValueStore.getInstance().getLong(KEY_LAST_ACTIVE_TIME, 0L)
    }

    /**
     * 最近一次弹窗展示时间
     */
    fun getLastShowTime(): Long {
        return KeyValueStore.getInstance().getLong(KEY_LAST_SHOW_TIME, 0L)
    }


    /**
     * Returns the label set by whichever check ran last. With the || chains in needShow, this can
     * be a check that returned false.
     */
    fun getSceneName(): String {
        return scene
    }

    // 是否需要弹窗
    fun needShow(opportunity: PvOpportunity): Boolean {
        // A preview-play opportunity skips the A/B groups and the common conditions, and depends
        // only on the permission being missing. If there is no PermissionManager instance the
        // answer is false.
        if (opportunity is PvOpportunity.PreviewPlayOpportunity) {
            val hasNotPermission = PermissionManager.getInstance()
                ?.isPermissionGranted(AppLaunchInfo.getApplication())?.not() ?: false
            scene = "新剧预约"
            PvLOG.logDebug(
                TAG,
                "needShow: 预约剧场景：$opportunity -- No Permission: $hasNotPermission",
            )
            return hasNotPermission
        }

        // Groups "1", "2" and "3" add extra triggers. Any other value, including an unknown one,
        // falls back to the cold-launch check alone.
        val abTest = PvABTest.NotifyPermissionDialog.getNotifyValue()
        PvLOG.logDebug(TAG, "通知权限AB测试值: $abTest")
        return when (abTest) {
            "1" -> shouldShowForPlayTimeGroup(opportunity)
            "2" -> shouldShowForWelfareGroup(opportunity)
            "3" -> shouldShowForCombinedGroup(opportunity)
            else -> checkColdLaunchCondition("【对照组：冷启动】", opportunity) // 对照组
        }
    }

    /**
     * 实验组1: 冷启动 + 播放时长
     */
    private fun shouldShowForPlayTimeGroup(opportunity: PvOpportunity): Boolean {
        // Uses || short-circuiting: the play-time check, and its side effects, run only when the
        // cold-launch check fails.
        return checkColdLaunchCondition("【实验组1: 冷启动 + 播放时长】", opportunity) ||
                checkPlayTimeCondition("【实验组1: 冷启动 + 播放时长】", opportunity)
    }

    /**
     * 实验组2: 冷启动 + 福利任务
     */
    private fun shouldShowForWelfareGroup(opportunity: PvOpportunity): Boolean {
        return checkColdLaunchCondition("【实验组2: 冷启动 + 福利签到】", opportunity) ||
                checkWelfareCondition("【实验组2: 冷启动 + 福利签到】", opportunity)
    }

    /**
     * 实验组3 冷启动 + 福利任务 + 播放时长
     */
    private fun shouldShowForCombinedGroup(opportunity: PvOpportunity): Boolean {
        return checkColdLaunchCondition("【实验组3: 冷启动 + 播放时长 + 福利签到】", opportunity) ||
                checkPlayTimeCondition("【实验组3: 冷启动 + 播放时长 + 福利签到】", opportunity) ||
                checkWelfareCondition("【实验组3: 冷启动 + 播放时长 + 福利签到】", opportunity)
    }

    /**
     * 冷启动场景
     */
    private fun checkColdLaunchCondition(tag: String, opportunity: PvOpportunity): Boolean {
        // The scene is set before any condition is tested, so it changes even when this check
        // fails.
        scene = "安装连网后"
        PvLOG.logDebug(
            TAG,
            "abTestColdLaunch: 冷启动是否请求过权限： ${isRequested()} -- opportunity: $opportunity",
        )
        // switchDefault false means a missing app config does not block this path. It shows at
        // most once, because every requestPermission call sets KEY_REQUESTED.
        return checkCommonCondition(tag, false) && !isRequested() && opportunity is PvOpportunity.ColdLaunchOpportunity
    }

    /**
     * 当天播放时长需超X分钟 只弹X次
     */
    private fun checkPlayTimeCondition(tag: String, opportunity: PvOpportunity): Boolean {
        val provider = MainCfgProviderLoader.findMainCfgProvider()
        val account = requireAccount()
        // 按播放器实际数据来统计
        val player = PlayerProvider.getPlayer()
        val playerState = player?.getPlayerState()
        val currentTime = if (player != null && playerState != null) {
            // 当日播放时长（毫秒）
            playerState.duration
        } else {
            0L
        }
        // The threshold in minutes is 2 or 1 in the sandbox and 15 or 6 otherwise, chosen by
        // account.isVisitor().
        val reqTime = if (provider?.isActive() == true) {
            if (account.isVisitor()) 2 else 1
        } else {
            if (account.isVisitor()) 15 else 6
        }
        PvLOG.logDebug(
            TAG,
            "${tag}: 是否是VIP： ${account.isVisitor()}" +
                    " \n 启动后是否打开过播放器: $playerOpenedAfterLaunch" +
                    " \n当日播放时长: ${currentTime / 1000 / 60} 分钟 -- 满足条件时间: ${reqTime} 分钟",
        )
        // The minutes are converted to milliseconds. With 15 minutes the bar is 900000 ms, so 14
        // minutes of playback (840000) fails.
        val isTimePassed = currentTime >= reqTime * 60 * 1000
        PvLOG.logDebug(
            TAG,
            "${tag}: 播放时长是否满足: $isTimePassed  \n opportunity: $opportunity",
        )
        scene = "满足观看时长"

        // 沙盒环境：非同一天时重置播放时长
        if (provider?.isActive() == true) {
            // In the sandbox, stopping the player once per 5-minute "day" restarts the playback
            // duration read above. This runs whatever the opportunity type.
            val firstEnterTime = KeyValueStore.getInstance().getLong(KEY_SANDBOX_DAY_START, 0L)
            if (!isSameDay(firstEnterTime, System.currentTimeMillis())) {
                PvLOG.logDebug(TAG, "${tag}: 沙盒，非同一天，重置播放时长")
                PlayerProvider.getPlayer()?.stop()
                KeyValueStore.getInstance().putLong(
                    KEY_SANDBOX_DAY_START, System.currentTimeMillis()
                )
            }
        }

        // 当天已展示过不再展示
        val welfareRequestTime = KeyValueStore.getInstance().getLong(KEY_PLAY_TIME_REQUEST_TIME, 0L)
        // Blocks a repeat show while no more than one interval has passed since the last
        // successful check. A time of 0 never blocks.
        val currentIsShow = (System.currentTimeMillis() - welfareRequestTime) <= getIntervalMillis()
        PvLOG.logDebug(
            TAG,
            "$tag: abTestPlayTime: 【播放时长场景】当天是否展示过：$currentIsShow",
        )

        // The common check runs first and can reset the day deny count. A missing app config
        // blocks this path, because switchDefault is true.
        val checkResult =
            checkCommonCondition(tag, true) && playerOpenedAfterLaunch && isTimePassed && opportunity is PvOpportunity.PlayTimeOpportunity && !currentIsShow
        // The timestamp is saved only when the check passes, so a passing needShow starts the
        // no-repeat window even if no prompt follows.
        if (checkResult) {
            KeyValueStore.getInstance().putLong(KEY_PLAY_TIME_REQUEST_TIME,System.currentTimeMillis())
        }
        return checkResult
    }

    /**
     * 福利签到场景：间隔时长内只展示一次
     */
    private fun checkWelfareCondition(tag: String, opportunity: PvOpportunity): Boolean {
        scene = "福利页签到后"
        // 当天是否展示过
        val welfareRequestTime = KeyValueStore.getInstance().getLong(KEY_WELFARE_REQUEST_TIME, 0L)
        // Uses its own timestamp, so the welfare and play-time windows are counted separately.
        val currentIsShow = (System.currentTimeMillis() - welfareRequestTime) <= getIntervalMillis()
        PvLOG.logDebug(
            TAG,
            "$tag abTestWelfare: 【签到场景】  当天是否展示过: $currentIsShow \n opportunity: $opportunity",
        )
        val checkResult =
            checkCommonCondition(tag, true) && opportunity is PvOpportunity.WelfareOpportunity && !currentIsShow
        // As with play time, the window starts from this successful check.
        if (checkResult) {
            KeyValueStore.getInstance().putLong(KEY_WELFARE_REQUEST_TIME, System.currentTimeMillis())
        }
        return checkResult
    }

    /**
     * 判断间隔时长
     */
    private fun getIntervalMillis(): Long {
        // This value is the length of a "day" for all the same-day, day-diff, repeat-show and
        // deny-reset checks.
        return if (MainCfgProviderLoader.findMainCfgProvider()?.isActive() == true) {
            // 沙盒：5分钟
            1000 * 60 * 5L
        } else {
            // 正式：24小时
            1000 * 60 * 60 * 24L
        }
    }

    /**
     * 常规条件：
     * 1.系统没有开启权限
     * 2.审核开关关闭
     */
    private fun checkCommonCondition(tag: String, switchDefault: Boolean): Boolean {
        // True only when the manager exists and reports the permission as not granted; a missing
        // manager gives false.
        val notHavePermission =
            PermissionManager.getInstance()?.isPermissionGranted(
                AppLaunchInfo.getApplication(),
            ) == false
        isSameDay(System.currentTimeMillis(), getLastShowTime())
        val appInitModule = AppSettingsProvider.getInstance()?.appInitConfig
        // 审核开关
        val versionSwitch = appInitModule?.versionSwitch ?: switchDefault

        // With no denial recorded, the last deny time is 0, so the interval is huge and the day
        // count is reset.
        val denyInterval = System.currentTimeMillis() - getLastDenyTime()
        // The reset happens once a full interval has passed, for example 24 hours or more since
        // the last denial.
        val resetDenyCount = denyInterval >= getIntervalMillis()
        // 间隔时间到达 重置当日拒绝次数
        if (resetDenyCount) {
            saveCurrentDayDenyCount(0)
        }
        PvLOG.logInfo(
            TAG,
            "$tag:commonCondition: 常规条件: \n 没有权限: $notHavePermission \n 拒绝次数：${getDenyCount()}" +
                " \n拒绝次数是否小于5次：true \n 拒绝时间间隔：${denyInterval} 秒" +
                "\n 拒绝时间是否超过24小时：$resetDenyCount \n 24小时内展示是否超过${maxShowsPerDay}次：false \n 审核开关：$versionSwitch",
        )
        // Needs the permission to be missing and the review switch to be off.
        return notHavePermission && !versionSwitch
    }

    /**
     * 清空 拒绝次数，拒绝时间
     */
    fun resetDenyInfo() {
        PvLOG.logDebug(TAG, "resetDenyInfo: 重置用户拒绝次数")
        // Saving 0 also hides the card that saveDenyCount controls.
        saveDenyCount(0)
        saveLastDenyTime(0L)
    }

    fun requestPermission(
        viewTrack: Trackable?,
        jsonObject: JSONObject?,
        opportunity: PvOpportunity,
        block: ((Boolean) -> Unit)?,
    ) {
        // Stores the scene picked by the preceding needShow, so the callback can consume it after
        // a grant.
        PendingScene.setScene(scene)
        // 当前时间
        val requestTime = System.currentTimeMillis()
        // 引导弹窗展示次数
        saveCurrentDayDenyCount(getCurrentDayDenyCount() + 1)
        // 是否冷启动请求授权
        KeyValueStore.getInstance().putBoolean(KEY_REQUESTED, true)
        // 记录一次触发时间
        recordShowTime()
        // Evaluated before markPermissionRequested, so the very first request always goes to the
        // system dialog.
        val isForceShowCustomDialog = shouldShowCustomDialog()
        if (isForceShowCustomDialog) {
            PvLOG.logDebug(
                TAG,
                "权限已处于'不再提示'状态，展示自定义引导弹窗",
            )
            (ActivityStack.getInstance().topActivity as? FragmentActivity)?.let { activity ->
                activity.supportFragmentManager?.let { fm ->
                    PvNotificationGuideDialog.show(
                        fm,
                        viewTrack,
                        jsonObject,
                        opportunity,
                        block,
                    )
                }
            }
            // 自研弹窗曝光
            viewTrack?.let {
                // The exposure event is sent whenever viewTrack is present, whether or not a
                // FragmentActivity was on top.
                val newParam = buildReportJson(jsonObject, "自研弹窗").also { json ->
                    json.putIfAbsent("window_name", "通知权限弹窗")
                }
                it.trackWithFlags("pop_window", newParam)
            }
        } else {
            // Marked before the request, so a later shouldShowCustomDialog can treat a refused
            // dialog as permanently denied.
            markPermissionRequested()
            // If there is no PermissionManager instance, nothing is requested, but the exposure
            // event below is still sent.
            PermissionManager.getInstance()?.requestPermissions(
                NotificationPermissionCallback(
                    block,
                    viewTrack,
                    jsonObject,
                    requestTime,
                ),
            )
            // 系统弹窗曝光
            viewTrack?.let {
                val newParam = buildReportJson(jsonObject, "系统弹窗").also { json ->
                    json.putIfAbsent("window_name", "通知权限弹窗")
                }
                it.trackWithFlags("pop_window", newParam)
            }
        }
    }


    /**
     * 上报任务通知开启
     */
    fun reportOpenNotification(scene: String, taskId: String? = null) {
        // The task id is added only when it is non-null and non-empty.
        val param = JSONObject().apply {
            putIfAbsent("scene", scene)
            if (!taskId.isNullOrEmpty()) {
                putIfAbsent("peizhi_id", taskId)
            }
        }
        AnalyticsTracker.track(
            eventName = "task_notification_open",
            params = param,
        )
    }

    /**
     * 是否显示自定义弹窗
     * 已请求过系统权限、用户未授予、且系统不再展示权限弹窗时，需要弹出自定义弹窗
     */
    fun shouldShowCustomDialog(): Boolean {
        val context = AppLaunchInfo.getApplication()
        // With no manager, or with the permission already granted, there is nothing to guide.
        val manager = PermissionManager.getInstance() ?: return false
        if (manager.isPermissionGranted(context)) {
            return false
        }
        // Never shows the custom dialog before the system dialog has been asked for at least once.
        if (!isPermissionRequested()) {
            return false
        }

        // On API 33 and above, once the system dialog has been asked for, a false rationale result
        // is read as "do not ask again", so the custom dialog is shown. With no FragmentActivity
        // on top the answer is false; below API 33 it is always true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // 在 API 33 (Android 13) 及更高版本中检查
            return (ActivityStack.getInstance().topActivity as? FragmentActivity)?.let { activity ->
                ActivityCompat.shouldShowRequestPermissionRationale(
                    activity,
                    Manifest.permission.POST_NOTIFICATIONS,
                ).also {
                    PvLOG.logDebug(TAG, "shouldShowRequestPermissionRationale: $it")
                }.not()
            } ?: false
        }

        // 其他版本返回 true
        return true
    }

    /**
     * 上传 - 推送通知权限结果
     */
    fun uploadPushPermissionResult(block: ((Boolean) -> Unit)?) {
        // With no push provider, nothing is uploaded and the block is never called.
        PushProvider.getInstance()?.apply {
            uploadOpenNotificationPermission(true) { status ->
                PvLOG.logDebug(
                    TAG,
                    "uploadOpenNotificationPermission:上报结果 $status",
                )
                block?.invoke(status)
            }
        }
    }

    /**
     * 是否未完成福利任务
     */
    fun isWelfareTaskNotCompleted(): Boolean {
        // A missing provider or welfare module counts as not completed.
        if (IncentiveCfgRouter.getIncentiveCfgProviderOrNull() == null || IncentiveCfgRouter.getIncentiveCfgProviderOrNull()?.welfareTaskModule == null) {
            Log.e("PvWelfareRepo", "没有数据")
            return true
        }
        Log.e("PvWelfareRepo", IncentiveCfgRouter.getIncentiveCfgProviderOrNull()?.welfareTaskModule?.status.toString())
        // Only status 0 counts as completed; any other status, or null, returns true.
        return (IncentiveCfgRouter.getIncentiveCfgProviderOrNull()?.welfareTaskModule?.status == 0).not()
    }

    /**
     * 展示弹窗后通用打点数据
     */
    fun buildReportJson(jsonObject: JSONObject?, type: String) : JSONObject {
        // Fills the caller's object in place when one is given. The scene comes from the current
        // field, so it shows the last check that ran.
        val newParam = jsonObject ?: JSONObject()
        newParam.putIfAbsent("window_name", "通知权限")
        newParam.putIfAbsent("scene", scene)
        newParam.putIfAbsent("type", type)
        return newParam
    }
}
