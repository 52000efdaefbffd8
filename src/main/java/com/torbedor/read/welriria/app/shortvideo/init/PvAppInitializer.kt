/*
 * Runs the app's startup sequence when the Application is created. It first makes a fixed series
 * of one-shot init calls, some of them gated on a privacy flag, and then registers named
 * cold-launch tasks on PvColdLaunchMgr, each with a dispatcher and optional dependencies. It also
 * lazily creates an in-memory unique id under double-checked locking and installs a
 * foreground/background listener. That listener reports a hot launch 600 ms after the app returns
 * to the foreground, then checks the clipboard for a deep link on the top non-main activity,
 * waiting for window focus if needed. Going to the background cancels that pending work and resets
 * the launch and deep-link state.
 */
package com.torbedor.read.welriria.app.shortvideo.init

import app.startup.AccountInitializer
import app.startup2.AnalyticsInitTask
import app.init.ShortVideoAppInit
import app.log.ClipboardDeeplinkManager
import app.ActivityStack
import app.ForegroundMonitor
import app.Md5Util
import consent.ConsentInitTask
import crash.CrashLogger
import app.deeplink.DeeplinkInitializer
import app.route.dispatch.AppInitializer
import analytics.PvOnBackgroundEvent
import extra.ExtraInitializer
import app.identity.IdentityInitializer
import app.netconfig.NetConfigInit
import operation.tab.OperationManager
import app.incentive.PayProviderRouter
import paypal.PayPalInitializer
import app.installreferrer.InstallReferrerTracker
import app.smartrefresh.RefreshLayoutInitializer
import lorderex.LordeRexInitializer
import app.init.tabrow.TabRowPatchInitializer
import app.velradex.TechTracker
import app.init.shortvideo.VideoSdkInitializer
import android.app.Activity
import android.app.Application
import android.text.TextUtils
import android.view.ViewTreeObserver
import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.app.shortvideo.event.sendLaunchEvent
import com.torbedor.read.welriria.app.shortvideo.event.setLaunchReported
import com.torbedor.read.welriria.app.shortvideo.init.ab.PvABTestInit
import com.torbedor.read.welriria.app.shortvideo.init.account.PvAccountRegister
import com.torbedor.read.welriria.app.shortvideo.init.ad.PvAdInit
import com.torbedor.read.welriria.app.shortvideo.init.appsflyer.PvDefaultDeepLinkHandler
import com.torbedor.read.welriria.app.shortvideo.init.download.PvDownloadInit
import com.torbedor.read.welriria.app.shortvideo.init.privacy.PvNetworkAgreedInit
import com.torbedor.read.welriria.app.shortvideo.init.privacy.PvPrivacyAgreedInit
import com.torbedor.read.welriria.app.shortvideo.init.vod.PvVodInit
import com.torbedor.read.welriria.app.shortvideo.init.webview.PvWebViewInit
import com.torbedor.read.welriria.app.shortvideo.main.MainActivity
import com.torbedor.read.welriria.billing.impl.third.PvThirdPayBaseManager
import com.torbedor.read.welriria.cold.launch.PvColdLaunchMgr
import java.lang.ref.WeakReference
import java.util.UUID
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 聚合各初始化任务，统一承载 Application 生命周期挂点。
 */
object PvAppInitializer : BaseInitializer() {

    /**
     * Monitor used only by getUniqueId, so that concurrent first calls produce a single id.
     */
    private val lock = Any()

    /** 应用唯一 ID，首次获取时生成 */
    @Volatile
    private var uniqueId: String? = null

    override fun onInit(app: Application, applicationOnCreateTime: Long) {
        PvWebViewInit.initDataDirectorySuffix(app)

        ShortVideoAppInit.runOnce(app)
        // Snapshot taken once and captured by every gated step below, including the cold-launch
        // tasks, so if privacy is agreed after this point those steps stay off until onInit runs
        // again.
        val agreed = PvPrivacyAgreedInit.isPrivacyEnabled() || PvPrivacyAgreedInit.isPrivacyAgreed()
        AnalyticsInitTask.runOnce(app, applicationOnCreateTime)
        AppInitializer().runOnce(app)
        NetConfigInit.runOnce(app)
        PvABTestInit.runOnce(app)
        AccountInitializer.runOnce(app)

        PvVodInit.runOnce(app)
        // Registers the foreground tracking and the hot-launch and clipboard listener defined in
        // initAppLifecycle.
        initAppLifecycle(app)
        RefreshLayoutInitializer.runOnce(app)
        DeeplinkInitializer().runOnce(app)

        if (agreed) {
            InstallReferrerTracker.runOnce(app)
        }
        if (agreed) {
            TechTracker.runOnce(app)
        }
        ConsentInitTask().runOnce(app)

        if (agreed) {
            PvAdInit().runOnce(app)
        }

        TabRowPatchInitializer.runOnce(app)
        VideoSdkInitializer().runOnce(app)
        PayPalInitializer.runOnce(app)
        if (agreed) {
            LordeRexInitializer.runOnce(app)
        }
        PvDownloadInit.runOnce(app)

        // ---- 冷启动任务注册 + 启动 ----
        PvColdLaunchMgr.configure {
            // The configure block's receiver is the manager itself, and it is passed on so that
            // every task registers on that same instance.
            scheduleColdLaunchTasks(agreed, app, this)
        }
    }

    private fun scheduleColdLaunchTasks(
        agreed: Boolean,
        application: Application,
        mgr: PvColdLaunchMgr,
    ) {
        // --- 无依赖任务 ---
        mgr.registerTask("network_init", Dispatchers.IO) {
            NetConfigInit.runOnce(application)
        }

        // --- after_network_agreed: 依赖 network_init ---
        mgr.registerTask("after_network_agreed", Dispatchers.IO, depends = arrayOf("network_init")) {
            PvNetworkAgreedInit.runOnce(application)
        }

        // --- post_init: 无依赖 ---
        mgr.registerTask("post_init", Dispatchers.Main) {
            if (agreed) {
                TechTracker.runOnce(application)
            }
            IdentityInitializer.runOnce(application)
            ExtraInitializer.runOnce(application)
            AnalyticsInitTask.runOnce(application)
        }

        // Both tasks are registered only when agreed is true; otherwise the manager never sees
        // them.
        if (agreed) {
            // --- account_register: 依赖 network_init ---
            mgr.registerTask("account_register", Dispatchers.IO, depends = arrayOf("network_init")) {
                PvAccountRegister.runOnce(application)
            }

            mgr.registerTask("after_privacy_agreed", Dispatchers.Main) {
                PvPrivacyAgreedInit.runOnce(application)
            }
        }
    }

    fun getUniqueId(): String? {
        // The unlocked check is the fast path once an id exists, and the second check inside the
        // lock stops a thread that waited from overwriting the id another thread just set.
        if (TextUtils.isEmpty(uniqueId)) {
            synchronized(lock) {
                if (TextUtils.isEmpty(uniqueId)) {
                    try {
                        // The id is the MD5 of a random UUID followed by the current millis. If
                        // hashing throws, the raw concatenation is stored instead, so the id is
                        // non-empty either way.
                        uniqueId = Md5Util.md5("${UUID.randomUUID()}${System.currentTimeMillis()}")
                    } catch (e: Exception) {
                        uniqueId = "${UUID.randomUUID()}${System.currentTimeMillis()}"
                    }
                }
            }
        }
        return uniqueId
    }

    /**
     * 前后台变化处理
     */
    private fun initAppLifecycle(application: Application) {
        ForegroundMonitor.getInstance().registerLifecycle(application)
        ForegroundMonitor.getInstance().addListener(object : ForegroundMonitor.ForegroundListener {
            // Serves both as the delay before the hot-launch report and as the shortest foreground
            // stay that counts, as checked in onBackground.
            private val THRESHOLD_MS = 600L
            private var foregroundTime = 0L
            private var backgroundTime = 0L
            // Set by onBackground after a foreground stay shorter than THRESHOLD_MS, and consumed
            // by the next onForeground.
            private var skipNextForeground = false
            private var focusChangeListener: ViewTreeObserver.OnWindowFocusChangeListener? = null
            private var activityRef: WeakReference<Activity>? = null

            private fun attachFocusListener() {
                // The listener is created lazily and reused; detachFocusListener sets it to null,
                // so the next attach builds a new one.
                if (focusChangeListener == null) {
                    focusChangeListener = ViewTreeObserver.OnWindowFocusChangeListener { hasFocus ->
                        onWindowFocusChanged(hasFocus)
                    }
                }
                try {
                    if (focusChangeListener != null) {
                        // The activity is held weakly, so if it has been collected nothing is
                        // attached.
                        activityRef?.get()?.window?.decorView?.viewTreeObserver?.addOnWindowFocusChangeListener(focusChangeListener!!)
                    } else {
                        CrashLogger.getInstance()?.log("读取剪切板，监听焦点时，发现 focusChangeListener 为 null", "tf")
                    }

                } catch (t: Throwable) {
                }
            }

            private fun onWindowFocusChanged(hasFocus: Boolean) {
                val activity = activityRef?.get()
                // Acts only while a check is pending and the app is still in the foreground. It
                // clears the flag and detaches, so the clipboard is read at most once per pending
                // check.
                if (hasFocus && isPendingFocusCheck && ForegroundMonitor.getInstance().isForeground()) {
                    if (activity != null && !activity.isFinishing && !activity.isDestroyed) {
                        ClipboardDeeplinkManager.handleDeepLinkWithClipboard(activity, "onForeground-OnWindowFocusChange")
                        isPendingFocusCheck = false
                        detachFocusListener()
                    }
                }
            }

            private fun detachFocusListener() {
                try {
                    if (focusChangeListener != null) {
                        activityRef?.get()?.window?.decorView?.viewTreeObserver?.removeOnWindowFocusChangeListener(focusChangeListener!!)
                        focusChangeListener = null
                    }
                } catch (t: Throwable) {
                }
            }

            // Set when the top activity had no focus after the delay, and cleared either on
            // handling or in onBackground.
            private var isPendingFocusCheck = false
            private var hotLaunchJob: Job? = null

            override fun onForeground() {
                foregroundTime = System.currentTimeMillis()
                // For example, foreground at t=1000 and background at t=1400 gives a diff of 400,
                // which is under 600. The next onForeground then only records its time and
                // returns, with no hot-launch report and no operation refresh.
                if (skipNextForeground) {
                    skipNextForeground = false
                    return
                }
                // Foregrounding into a notification-only activity skips both the hot-launch work
                // and the refresh.
                if (ActivityStack.getInstance().isNotificationOnlyActivity()) {
                    return
                }
                // The job is kept so that onBackground can cancel it. Leaving within 600 ms
                // cancels the delay, so neither the launch event nor the clipboard read happens.
                hotLaunchJob = GlobalScope.launch(Dispatchers.Main) {
                    // 等待 600ms
                    delay(THRESHOLD_MS)
                    // 上报热启动
                    sendLaunchEvent("hot", "icon")
                    // 读取剪切板
                    try {
                        val topActivity = ActivityStack.getInstance().getTopActivity()
                        // MainActivity is excluded from the clipboard deep-link check.
                        if (topActivity != null && topActivity !is MainActivity) {
                            val decorView = topActivity.window.decorView
                            val hasFocus = decorView.hasWindowFocus()
                            if (hasFocus) {
                                ClipboardDeeplinkManager.handleDeepLinkWithClipboard(topActivity, "onForeground-hasFocus")
                            } else {
                                // 延迟读取：等待 WINDOW_FOCUS_CHANGED
                                isPendingFocusCheck = true
                                activityRef = WeakReference(topActivity)
                                attachFocusListener()
                            }
                        }
                    } catch (t: Throwable) {
                        PvLOG.logErrorWithThrowable("PvAppInitializer", "onForeground 读取剪切板异常", t)
                    }
                }

                // Runs immediately, not after the delayed job; if Manager is null, the refresh is
                // skipped.
                val operationManager = OperationManager.Manager ?: return
                operationManager.refresh()
            }

            override fun onBackground() {
                backgroundTime = System.currentTimeMillis()
                // Cancelling here and clearing the pending flag keeps a late focus callback or
                // delayed job from acting while the app is in the background.
                hotLaunchJob?.cancel()
                isPendingFocusCheck = false
                // Time spent in the foreground since the last onForeground, compared against
                // THRESHOLD_MS to flag the next foreground for skipping.
                val timeDiff = backgroundTime - foregroundTime

                if (timeDiff < THRESHOLD_MS) {
                    skipNextForeground = true
                }
                PvDefaultDeepLinkHandler.setSkipSameLinkCheck(true)
                // Clears the launch-reported state before the next return to the foreground.
                setLaunchReported(false)
                PayProviderRouter.payProvider?.hideDialogs()
                detachFocusListener()

                // ==================== 上报退后台 ====================
                val isPaying = PvThirdPayBaseManager.isInProcess()
                // The scene is "pay" when a third-party payment is in progress, and an empty
                // string otherwise.
                PvOnBackgroundEvent(scene = if (isPaying) "pay" else "").report()
            }
        })
    }
}
