/*
 * Runs the app's hot-start ads and a per-account unlock countdown. When the app goes to the
 * background, it pauses the countdown, refreshes the ad strategy and preloads the splash and home
 * interstitial scenes. On a later resume it works through a fixed chain of vetoes before it opens
 * PvHotScreenActivity for the splash ad or shows the home interstitial. The countdown is held in
 * _remainingSeconds and countdownRound, ticks on a background coroutine, and is saved as a
 * ParsedAdKey string under one PvAdAgent key. The init block reloads it from that key, and
 * restoreCountdown checks it against the current user on each resume.
 */
package com.torbedor.read.welriria.ad

import prireno.AdProvider
import prireno.AdScene
import prireno.EmptyAdCallback
import prireno.AdLoadState
import ad.config.ParsedAdKey
import ad.config.parseKey
import ad.report2.PvAdHotSplashIntercept
import android.content.Intent
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import app.ActivityStack
import app.ForegroundMonitor
import app.ctx.MainProvider
import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.account.api.requireAccount
import com.torbedor.read.welriria.ad.proxy.BaseAdSceneProxy
import com.torbedor.read.welriria.ad.ui.PvHotScreenActivity
import com.torbedor.read.welriria.dispatcher.PvRouteDispatcher
import com.torbedor.read.welriria.main.api.provider.PvIMainTabProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import org.json.JSONObject
import track.ErrorReporter

/**
 * Receives onBackground/onForeground as a ForegroundMonitor listener and onResume/onDestroy as a
 * lifecycle observer. onForeground is empty, so all foreground work happens in onResume.
 */
object PvAdLifeCycleManager : DefaultLifecycleObserver, ForegroundMonitor.ForegroundListener {

    /**
     * Each scene is created on first access. If AdProvider.provider is null at that moment, the
     * lazy caches null and the getter returns null for the rest of the process.
     */
    private val splashAdLazy = lazy { createSplashAd() }
    private val homeInterstitialAdLazy = lazy { createHomeInterstitialAd() }

    private val splashAd: AdScene? get() = splashAdLazy.value
    private val homeInterstitialAd: AdScene? get() = homeInterstitialAdLazy.value

    /**
     * SupervisorJob keeps one failed child from cancelling the scope. Dispatchers.Default means
     * the tick loop runs off the main thread. Once onDestroy cancels this scope, every later
     * launch is cancelled at once, so the countdown cannot run again in this process.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    /**
     * Handle to the single tick loop. Null means nothing is ticking, either because no countdown
     * exists or because it was paused with seconds left.
     */
    private var countdownJob: Job? = null

    // 全局倒计时剩余秒数
    private val _remainingSeconds = MutableStateFlow(0)
    val remainingSecondsState: StateFlow<Int> = _remainingSeconds.asStateFlow()

    /** 倒计时轮次，second 表示该轮倒计时是否已经结束 */
    @Volatile
    var countdownRound = 1 to true
        private set

    /**
     * Runs on first access to the object. A saved key that is active for the current user and
     * finished at 0 seconds only marks its round finished. Any other active key resumes through
     * tryStartCountdown. A key that is inactive, unparseable or missing is deleted.
     */
    init {
        PvAdAgent.apply {
            //如果上次记录存在，就继续上次的状态
            readString("key_short_series_unlock_countdown_info")?.let {
                val temp: ParsedAdKey? = it.parseKey()
                temp?.let { key ->
                    if (key.isActiveForCurrentUser()) {
                        if (key.isFinished() && key.getSeconds() == 0) {
                            countdownRound = key.getRound() to true
                            PvLOG.logDebug(
                                "unlock_countdown",
                                "加载缓存，用户倒计时已经完毕，修改状态  $countdownRound"
                            )
                        } else {
                            PvLOG.logDebug(
                                "unlock_countdown",
                                "加载缓存: $key 倒计时开始"
                            )

                            // countdownRound is set to the round before the saved one, so
                            // tryStartCountdown accepts the saved round and resumes it.
                            countdownRound = (key.getRound() - 1) to true
                            // May run before any activity exists. In that case seconds are set and
                            // saved but no ticking starts until restoreCountdown runs on resume.
                            tryStartCountdown(key.getSeconds(), key.getRound())
                        }
                    } else {
                        removeKey("key_short_series_unlock_countdown_info")
                        PvLOG.logDebug(
                            "unlock_countdown",
                            "时间或者账号不匹配，清除缓存"
                        )
                    }
                } ?: kotlin.run {
                    removeKey("key_short_series_unlock_countdown_info")
                }
            } ?: kotlin.run {
                removeKey("key_short_series_unlock_countdown_info")
            }
        }
    }

    /**
     * Null until the first onBackground, so the resume at process start never shows hot-start ads.
     * It is true only between a background and the next resume that reaches step ③.
     */
    private var coldLaunchPending: Boolean? = null

    /** 是否首次冷起，首次冷起不展示开屏和首页插屏 */
    private val isFirstLaunch: Boolean by lazy { consumeFirstLaunch() }

    // ─── 延迟创建广告 Item ────────────────────────

    private fun createHomeInterstitialAd(): AdScene? =
        AdProvider.provider?.createAdScene(PvAdScene.HOME_INTERSTITIAL_HOT, true)

    private fun createSplashAd(): AdScene? =
        AdProvider.provider?.createAdScene(PvAdScene.SPLASH_HOT, true)

    // ─── 生命周期回调 ─────────────────────────

    /** 消费首次启动标志，首次调用返回 true，并将标记置为 false */
    private fun consumeFirstLaunch(): Boolean {
        // A missing key reads as true, so the first call ever returns true and persists false.
        // Because isFirstLaunch caches the result, every onBackground in that first process skips
        // preloading, not just the first one.
        return PvAdAgent.let {
            val isFirst = it.readBoolean("key_is_first_launch_for_ad", true)
            if (isFirst) {
                it.saveBoolean("key_is_first_launch_for_ad", false)
            }
            isFirst
        }
    }

    override fun onForeground() {

    }

    override fun onBackground() {
        //切换到【热启动】
        coldLaunchPending = true

        //暂停倒计时
        pauseCountdown()

        //刷新在线策略
        AdProvider.provider?.loadStrategy()

        if (isFirstLaunch) {
            PvLOG.logDebug(
                "idrama_ad_splash",
                "首次冷起，不展示开屏"
            )

            PvLOG.logDebug(
                "idrama_ad_home_inter",
                "首次冷起，不展示首页插屏"
            )
            return
        }

        // 预热开屏广告
        splashAd?.run {
            if (canShow()) {
                PvLOG.logDebug(
                    "idrama_ad_splash",
                    "${getScene()}:尝试加载开屏广告"
                )

                // Preloads only. Showing depends on onResume finding the scene in
                // FinishAndFillState.
                load(enterPosition = "app_open_warm")
            }
        }

        // 预热首页插屏广告
        homeInterstitialAd?.run {
            if (canShow()) {
                PvLOG.logDebug(
                    "idrama_ad_home_inter",
                    "${getScene()}:尝试加载首页插屏广告"
                )

                load(enterPosition = "home_inter_warm")
            }
        }
    }

    /**
     * Returns the state to its initial values, so the next accepted round is 2 again. The job is
     * cancelled and the saved key is removed so that restoreCountdown and init cannot bring the
     * old round back.
     */
    fun resetCountdown() {
        PvLOG.logDebug(
            "unlock_countdown",
            "用户变更，倒计时任务重置"
        )

        _remainingSeconds.value = 0
        countdownRound = 1 to true
        cancelCountdownJob()
        PvAdAgent.removeKey("key_short_series_unlock_countdown_info")
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        cancelCountdownJob()
        // The object is a singleton, so this cancellation lasts for the rest of the process.
        scope.cancel()
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)

        PvLOG.logDebug(
            "idrama_ad_splash",
            "进入前台"
        )

        // Runs before any ad check so the countdown resumes even when a veto below returns early.
        restoreCountdown()

        //用户没有请求过策略，尝试请求一次
        PvAdAgent.apply {
            // Calls loadStrategy(false) only when PvAdAgent.requesting is false.
            val isRequestedStrategy = requesting
            if (!isRequestedStrategy) {
                PvLOG.logDebug(
                    "idrama_ad_splash",
                    "进程启动用户没有请求过策略，实时请求更新一次"
                )

                loadStrategy(false)
            }
        }

        // ① 有 dp、push 等直接页面跳转时，不展示热启动广告
        PvRouteDispatcher.let { dispatcher ->
            if (dispatcher.isSkipRouting()) {
                PvLOG.logDebug(
                    "idrama_ad_splash",
                    "热启动，有dp活push等直接页面跳转拦截，不展示热启动广告逻辑"
                )

                // When splashAd is not a BaseAdSceneProxy or has no id, the nullable toString()
                // reports the literal text "null".
                val requestId = ((splashAd as? BaseAdSceneProxy)?.getRequestId()).toString()
                ErrorReporter.report(
                    PvAdHotSplashIntercept(
                        ext = requestId,
                        position = "tf",
                    )
                )
                // Clears the skip flag but leaves coldLaunchPending true, so the next resume
                // without a route can still show ads.
                dispatcher.disableSkipRouting()
                return
            }
        }

        //②支付界面在时，要拦截开屏广告展示
        if (ActivityStack.getInstance().isNativePayActivityTop()) {
            PvLOG.logDebug(
                "idrama_ad_splash",
                "热启动，当前在收银台，不展示热启动广告逻辑"
            )

            // Also leaves coldLaunchPending true, so the ads get another chance on the next
            // resume.
            return
        }

        //③开屏广告
        if (coldLaunchPending == true) {
            // Cleared before the readiness checks, so a resume rejected below drops this hot start
            // for good.
            coldLaunchPending = false

            // 等待主页面先展示，再弹出开屏广告
            MainProvider.getInstance()?.let {
                if (!it.isReady()) {
                    PvLOG.logDebug("idrama_ad_splash","热启动，主页面还未展示，不展示热启动广告逻辑")

                    return
                }
            }

            val activity = ActivityStack.getInstance().topActivity ?: return

            // 弹出全屏广告 Activity
            if (activity !is PvHotScreenActivity) {
                splashAd?.run {
                    // All three must hold: canShow, a filled load state and a non-empty item list.
                    // Otherwise the splash is silently skipped without a report.
                    if (canShow() && getLoadState() == AdLoadState.FinishAndFillState) {
                        val isItemsReady = (getLoadItems()?.size ?: 0) > 0

                        if (isItemsReady) {
                            // Of these branches, only the last opens the splash activity; the
                            // first two report an intercept instead. The player check comes before
                            // the force-upgrade check, so when both apply, the "player" position
                            // is reported and the force-upgrade flag is left set.
                            if (ActivityStack.getInstance().isLordeRexActivityTop()) {
                                PvLOG.logDebug(
                                    "idrama_ad_splash",
                                    "热启动，在播放器，不展示热启动广告逻辑"
                                )

                                val requestId =
                                    ((this as? BaseAdSceneProxy)?.getRequestId()).toString()
                                ErrorReporter.report(
                                    PvAdHotSplashIntercept(
                                        ext = requestId,
                                        position = "player",
                                    )
                                )

                            } else if (PvRouteDispatcher.isForceUpgrade()) {

                                PvLOG.logDebug(
                                    "idrama_ad_splash",
                                    "热启动，被标记为支付跳转出去的，不展示热起开屏"
                                )

                                val requestId =
                                    ((this as? BaseAdSceneProxy)?.getRequestId()).toString()
                                ErrorReporter.report(
                                    PvAdHotSplashIntercept(
                                        ext = requestId,
                                        position = "pay",
                                    )
                                )

                                // The flag is cleared so that only one resume is blocked by it.
                                PvRouteDispatcher.disableForceUpgrade()
                            } else {
                                // 打开热启动开屏页
                                activity.startActivity(
                                    Intent(activity, PvHotScreenActivity::class.java)
                                )
                            }
                        }
                    }
                }
            }

            // 首页插屏（仅当主Activity在前台时展示）
            if (ActivityStack.getInstance().isMainActivityTop()) {
                homeInterstitialAd?.run {
                    if (canShow() && getLoadState() == AdLoadState.FinishAndFillState) {
                        val currentIndex =
                            PvIMainTabProvider.getProvider()?.getCurTabIndex()

                        // 不在首页 tab，不展示
                        if (currentIndex == null || currentIndex != 0) {
                            PvLOG.logDebug(
                                "idrama_ad_home_inter",
                                "当前所在主页面tab，非home页tab，不展示"
                            )

                            return
                        } else {
                            // 暂停页面跳转，插屏关闭或展示失败后恢复
                            PvRouteDispatcher.pauseDeepLinks()

                            // Deep links stay paused until AdRewardCallback sees onDismiss or
                            // onShowFailed.
                            show(
                                "home_inter_warm", activity, AdRewardCallback()
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Nested in the object, so it reaches homeInterstitialAd directly. onDismiss destroys the
     * scene and onFinished calls preload on it.
     */
    class AdRewardCallback : EmptyAdCallback(null) {
        override fun onDismiss(trackParams: JSONObject, canReward: Boolean) {
            super.onDismiss(trackParams, canReward)
            homeInterstitialAd?.destroy()
            //解锁deep link
            PvRouteDispatcher.resumeDeepLinks()
        }

        override fun onShowFailed(code: Int, msg: String, trackParams: JSONObject) {
            super.onShowFailed(code, msg, trackParams)
            //解锁deep link
            PvRouteDispatcher.resumeDeepLinks()
        }

        override fun onFinished() {
            super.onFinished()
            homeInterstitialAd?.preload()
        }
    }
    // ─── 解锁倒计时 ───────────────────────────────────────────────

    /** 前台恢复倒计时：检查时间和账号是否匹配 */
    private fun restoreCountdown() {
        // Only a key that parses and is inactive for the current user clears the state. A missing
        // or unparseable key leaves the in-memory countdown as it is.
        PvAdAgent.readString("key_short_series_unlock_countdown_info")?.let {
            val temp: ParsedAdKey? = it.parseKey()

            temp?.let { key ->
                if (!key.isActiveForCurrentUser()) {
                    resetCountdown()
                    PvAdAgent.removeKey("key_short_series_unlock_countdown_info")
                    PvLOG.logDebug(
                        "unlock_countdown",
                        "时间或者账号不匹配，清除缓存,如果有倒计时，停止任务"
                    )
                }
            }
        }

        // Resumes ticking from the seconds kept by pauseCountdown. After resetCountdown the value
        // is 0, so nothing restarts.
        if (_remainingSeconds.value > 0 && !ActivityStack.getInstance().isNotificationOnlyActivity()) {
            PvLOG.logDebug("unlock_countdown", "进入前台，唤醒倒计时")

            startCountdown()
        }
    }

    /** 后台暂停倒计时 */
    private fun pauseCountdown() {
        // Keeps _remainingSeconds and the unfinished round, so restoreCountdown continues from the
        // same value.
        if (_remainingSeconds.value > 0) {
            PvLOG.logDebug("unlock_countdown", "进入后台，暂停倒计时")

            countdownJob?.cancel()
            countdownJob = null
        }
    }

    /**
     * Uses apply, so the call returns the manager itself.
     */
    private fun setRemainingSeconds(seconds: Int) = apply {
        _remainingSeconds.value = seconds
    }

    /**
     * 尝试开启第 [round] 轮倒计时，只有上一轮已经结束且当前没有倒计时时才会开启。
     *
     * @param seconds 倒计时秒数
     * @param round 倒计时轮次
     * @return true 表示已成功开启
     */
    fun tryStartCountdown(seconds: Int, round: Int): Boolean {
        //拿到上一个倒计时，也就是N-1轮完毕,当前可用N
        val previousRound = round - 1
        val current = countdownRound

        // Example: countdownRound = 3 to true. tryStartCountdown(30, 4) passes this check. A
        // second call (30, 4) then sees 4 to false and returns false here, and so does (30, 5)
        // until round 4 finishes.
        if (previousRound != current.first || !current.second) return false

        // Even with a matching round, a live job or leftover seconds block a second countdown.
        if (countdownJob == null && _remainingSeconds.value == 0) {
            //已经生成了倒计时任务，不能在生成第二个
            countdownRound = round to false

            PvLOG.logDebug(
                "unlock_countdown",
                "倒计时任务开始，倒计 : $countdownRound"
            )

            setRemainingSeconds(seconds)

            //保存当前时间、剩余倒计时、轮次和账号信息
            PvAdAgent.saveString(
                "key_short_series_unlock_countdown_info",
                ParsedAdKey(
                    System.currentTimeMillis(),
                    _remainingSeconds.value,
                    countdownRound.first,
                    requireAccount().name,
                    false
                ).toString()
            )

            //端内有页面且不是只有全屏意图时才开始倒计时
            if (ActivityStack.getInstance().topActivity != null && !ActivityStack.getInstance().isNotificationOnlyActivity()) {
                PvLOG.logDebug(
                    "unlock_countdown",
                    "端内有页面创建，且不是只有一个全屏意图，可以倒计时"
                )

                startCountdown()
            } else {
                PvLOG.logDebug(
                    "unlock_countdown",
                    "检测到没有页面打开，不倒计时，等待进入前台唤醒"
                )
            }

            return true
        }
        return false
    }

    private fun startCountdown() {
        // Cancels any existing loop first, so repeated calls never make it tick twice per second.
        countdownJob?.cancel()

        if (_remainingSeconds.value <= 0) return
        countdownJob = scope.launch {
            while (isActive && _remainingSeconds.value > 0) {
                delay(1_000L)
                // Example: starting from 12, the loop saves at 10 and 5. At 0 it saves finished =
                // true and ends.
                _remainingSeconds.value = (_remainingSeconds.value - 1).coerceAtLeast(0)

                //每隔5s保存一次状态
                if (_remainingSeconds.value > 0 && _remainingSeconds.value % 5 == 0) {
                    PvLOG.logDebug(
                        "unlock_countdown",
                        "倒计时进行中，剩余倒计时 :${_remainingSeconds.value} ,本地缓存保存"
                    )

                    PvAdAgent.saveString(
                        "key_short_series_unlock_countdown_info",
                        ParsedAdKey(
                            System.currentTimeMillis(),
                            _remainingSeconds.value,
                            countdownRound.first,
                            requireAccount().name,
                            false
                        ).toString()
                    )
                }

                if (_remainingSeconds.value == 0) {
                    PvAdAgent.saveString(
                        "key_short_series_unlock_countdown_info",
                        ParsedAdKey(
                            System.currentTimeMillis(),
                            _remainingSeconds.value,
                            countdownRound.first,
                            requireAccount().name,
                            true
                        ).toString()
                    )

                    // This cancels the running coroutine itself. Cancellation only takes effect at
                    // a suspension point, so the round update and log below still run, and the
                    // loop then exits on isActive.
                    cancelCountdownJob()
                    countdownRound = countdownRound.first to true

                    PvLOG.logDebug(
                        "unlock_countdown",
                        "倒计时结束 ，当前可用轮次 :${countdownRound.first}"
                    )
                }
            }
        }
    }

    /**
     * Always nulls the handle after cancelling, so tryStartCountdown's countdownJob == null check
     * can pass again.
     */
    private fun cancelCountdownJob() {
        countdownJob?.cancel()
        countdownJob = null
    }

}
