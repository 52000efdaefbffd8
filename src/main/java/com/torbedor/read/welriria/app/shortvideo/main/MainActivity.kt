/*
 * Runs the cold-start flow of the main screen. onCreate initializes push and gates the launch on
 * the privacy dialog; launchAfterPrivacy then puts one of three screens into android.R.id.content:
 * an operation splash, a splash or interstitial ad, or the main fragment. Deep-link routing in
 * PvRouteDispatcher is paused while a splash or the privacy dialog is up, and resumed when the
 * main fragment is shown or scheduled. The splashShown flag, set through onFinished, holds back
 * drawing of the content view until a screen is ready, and intents are routed by their intent_from
 * extra before being treated as external links.
 */
package com.torbedor.read.welriria.app.shortvideo.main

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import androidx.lifecycle.lifecycleScope
import com.gyf.immersionbar.ImmersionBar
import com.torbedor.read.welriria.PvLOG
import account.MineProvider
import account.LoginBindProvider
import com.torbedor.read.welriria.account.api.requireAccount
import com.torbedor.read.welriria.ad.PvAdScene
import prireno.AdProvider
import prireno.AdScene
import app.AppLaunchInfo
import app.MainThreadHandler
import app.libbase.PvCompletionCallback
import app.grade.model.CommonPrefs
import app.log.ClipboardDeeplinkManager
import app.log.FbDeepLinkManager
import com.torbedor.read.welriria.app.shortvideo.EvaApplication
import com.torbedor.read.welriria.app.shortvideo.event.sendLaunchEvent
import com.torbedor.read.welriria.app.shortvideo.init.ab.PvABTestInit
import com.torbedor.read.welriria.app.shortvideo.init.privacy.PvPrivacyAgreedInit
import com.torbedor.read.welriria.app.shortvideo.init.webview.PvWebViewInit
import app.talrevex.PvInstallSourceTrace
import app.talrevex.PvMediaCodecEvent
import app.theme.ColorRes
import app.alvefen.AlveFenListener
import app.billing.pricing.BillingProvider
import app.config2.AppSettingsProvider
import app.service.getFeedProviderOrNull
import com.torbedor.read.welriria.appsflyer.PvIpuaDeeplinkManager
import analytics.OpenBySchemeEvent
import app.track.putIfAbsent
import analytics.AnalyticsTracker
import com.torbedor.read.welriria.business.base.PvActivityBase
import com.torbedor.read.welriria.dispatcher.PvRouteDispatcher
import operation.tab.OperationManager
import push2.PushProvider
import com.torbedor.read.welriria.router.annotation.Route
import com.torbedor.read.welriria.router.api.PvRouter
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.activity.PvNotificationDispatchActivity
import storage.KeyValueStore
import player.control.EventBus
import ui.agreement.PrivacyAgreementDialog
import anim.SwitchAnim
import com.torbedor.read.welriria.router.annotation.Module
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.net.URLDecoder

/**
 * 冷启动主 Activity，承载启动流程调度：
 * SDK 初始化 → 隐私协议 → 开屏广告/运营页 → 主界面，并协调 Deeplink 路由与通知管理。
 */
@Route(path = "/main/main/page_main")
@Module("main")
class MainActivity : PvActivityBase(), PvCompletionCallback {

    /**
     * The helpers are extension functions on MainActivity declared inside the class, so they can
     * call its private members such as canShowSplash and showMainFragment.
     */
    companion object {

        /**
         * 判断是否展示开屏资源位。
         */
        private fun shouldShowSplashOperation(): Boolean {
            // The let result is compared with true, so a null Manager and a null task both give
            // false; any non-null task for resType 2 counts as a configured operation splash.
            val hasSplashOperation = OperationManager.Manager?.let {
                it.getValidOperationTaskBean(resType = 2, scene = "校验是否有开屏") != null
            } == true
            if (hasSplashOperation) {
                PvLOG.logDebug("splash_operation", "尝试显示开屏资源位")
            } else {
                PvLOG.logDebug("splash_operation", "不展示开屏资源位,没有有效配置")
            }
            return hasSplashOperation
        }

        /**
         * 冷启动插屏广告（复用开屏创建方式）。
         */
        private fun createInterstitialAd(): AdScene? {
            // Read only through the lazy interstitialAd property, so there is one scene per
            // activity instance; a missing provider gives null, which launchAfterPrivacy treats as
            // not showable.
            return AdProvider.provider?.createAdScene(PvAdScene.HOME_INTERSTITIAL_COLD, true)
        }

        /**
         * 冷启动开屏广告（复用开屏创建方式）。
         */
        private fun createSplashAd(): AdScene? {
            return AdProvider.provider?.createAdScene(PvAdScene.SPLASH_COLD, true)
        }

        /**
         * 隐私流程结束后处理启动分支。
         */
        private fun MainActivity.launchAfterPrivacy(savedInstanceState: Bundle?) {
            // A recreated activity (non-null savedInstanceState) never gets a splash, so a restore
            // goes straight to the main fragment, which then re-attaches the restored instance.
            if (savedInstanceState == null && this.canShowSplash()) {
                if (shouldShowSplashOperation()) {
                    // Routing stays paused until onMainFragmentReady receives true; the observer
                    // is registered with this activity as its owner.
                    PvRouteDispatcher.pauseDeepLinks()
                    this.showSplashOperation()
                    EventBus.getInstance().with("key_replace_to_mainfragment").observe(this) { isSplashShown ->
                        onMainFragmentReady(isSplashShown)
                    }
                } else {
                    // canShow() != true also treats a null scene as not showable. Example: splash
                    // null and interstitial showable, so the condition is false and the splash ad
                    // fragment is shown.
                    if (this.splashAd?.canShow() != true && this.interstitialAd?.canShow() != true) {
                        this.showMainFragment()
                        // When this activity is not the task root, routing is left in whatever
                        // state the privacy step set.
                        if (this.isTaskRoot) {
                            PvRouteDispatcher.resumeDeepLinks()
                        }
                        this.handleIntent(this.intent, if (savedInstanceState == null) "onCreate" else "onReCreate")
                        // Returns early so handleIntent at the end is not called twice on this
                        // path.
                        return
                    }
                    PvRouteDispatcher.pauseDeepLinks()
                    this.showSplashAdFragment()

                    EventBus.getInstance().with("key_cold_splash_finish").observe(this) { isSplashShow ->
                        onColdSplashFinished(isSplashShow)
                    }
                }
            } else {
                this.showMainFragment()
                if (this.isTaskRoot) {
                    PvRouteDispatcher.resumeDeepLinks()
                }
            }

            // Runs for every branch except the early return, so intent extras are handled while a
            // splash may still be on screen and routing is paused.
            this.handleIntent(this.intent, if (savedInstanceState == null) "onCreate" else "onReCreate")
        }

        /**
         * 开屏运营位展示完成后切换到主界面。
         */
        private fun MainActivity.onMainFragmentReady(isSplashShow: Any?) {
            // The payload arrives as Any?, so only a Boolean true passes; false or any other value
            // leaves the operation splash up and routing paused.
            if (isSplashShow == true) {
                PvRouteDispatcher.resumeDeepLinks()
                // Routing resumes first, then the main fragment is shown 100 ms later on the main
                // thread.
                MainThreadHandler.postDelayed(100) { this.showMainFragmentDelayed() }
            }
        }

        private fun MainActivity.showMainFragmentDelayed() {
            this.showMainFragment()
        }

        /**
         * 冷启动开屏 fragment切换到主界面。
         */
        private fun MainActivity.onColdSplashFinished(isSplashShow: Any?) {
            if (isSplashShow == true) {
                // Unlike the operation path, resumeDeepLinks runs only after the delayed
                // showMainFragment.
                MainThreadHandler.postDelayed(100) { this.showMainAfterDelay() }
            }
        }

        private fun MainActivity.showMainAfterDelay() {
            this.showMainFragment()
            PvRouteDispatcher.resumeDeepLinks()
        }
    }

    /**
     * Set to true by onFinished and never reset; read by the pre-draw listener in onCreate through
     * isSplashShown.
     */
    private var splashShown = false

    // 用户变化时重新拉取通知权限 ABTest 配置
    private val abTestListener = AlveFenListener { event ->
        when (event) {
            is AlveFenListener.PvAlveFenEvent -> {
                // Refetches only when the event's new and old values differ, so repeated events
                // for the same value do nothing.
                if (event.new != event.old) {
                    PvLOG.logDebug("ABTestInit_notify", "用户改变，重新拉取通知权限ABTest配置 ")
                    PvABTestInit.fetchNotifyAbTest()
                }
            }
        }
    }

    /**
     * 冷启动开屏广告。
     */
    val splashAd: AdScene? by lazy {
        // Created on first read, which happens in launchAfterPrivacy only when no operation splash
        // was chosen.
        createSplashAd()
    }

    val interstitialAd: AdScene? by lazy {
        createInterstitialAd()
    }

    val isSplashShown: Boolean
        get() = splashShown

    override fun onFinished() {
        // Called by showMainFragment and by the privacy path before its dialog; once set, the
        // pre-draw listener lets the content view draw.
        splashShown = true
    }


    /**
     * 展示隐私弹窗
     */
    private fun showPrivacyIfNeed(after: () -> Unit) {
        // A true result skips the dialog and continues the launch synchronously, without pausing
        // deep links.
        if (PvPrivacyAgreedInit.isPrivacyEnabled()) {
            PvLOG.logDebug("MainActivity", "【隐私弹窗】客户端不支持显示隐私弹窗，本次不显示隐私弹窗")
            after()
            return
        }
        if (PvPrivacyAgreedInit.isPrivacyAgreed()) {
            PvLOG.logDebug("MainActivity", "【隐私弹窗】用户已经允许了隐私弹窗，本次不显示隐私弹窗")
            after()
            return
        }
        // 隐私弹窗显示时暂停Deeplink路由
        PvRouteDispatcher.pauseDeepLinks()
        // Main.immediate starts the block at once when already on the main thread; the remote
        // check and the dialog both run inside it.
        lifecycleScope.launch(Dispatchers.Main.immediate) {
            if (PvPrivacyAgreedInit.privacyDisableFormRemote()) {
                PvLOG.logDebug("MainActivity", "【隐私弹窗】服务端配置，本次不显示隐私弹窗")
                // When the remote config disables the dialog, agreement is recorded with false and
                // the launch continues.
                PvPrivacyAgreedInit.agreePrivacy(false)
                after()
                return@launch
            }
            // Sets splashShown before the dialog so the pre-draw listener stops cancelling draws
            // of the content behind it.
            this@MainActivity.onFinished()
            ImmersionBar.with(this@MainActivity).fullScreen(false).transparentStatusBar()
                .navigationBarColorInt(Color.parseColor("#FF222222"))
                .statusBarDarkFont(false)
                .init()

            // Only the agree listener is set here, so after() runs on this path solely from
            // onPrivacyAgreed.
            PrivacyAgreementDialog(this@MainActivity).also {
                it.setOnAgreeListener { onPrivacyAgreed(after) }
            }.show()
        }
    }

    private fun MainActivity.onPrivacyAgreed(after: () -> Unit) {
        PvPrivacyAgreedInit.agreePrivacy(true)
        after()
    }

    private fun MainActivity.showSplashOperation() {
        // Skips fragment transactions on an activity that is finishing or destroyed.
        if (isFinishing || isDestroyed) return
        ImmersionBar.with(this).fullScreen(false).transparentStatusBar()
            .navigationBarColorInt(-16119286)
            .navigationBarDarkIcon(false)
            .statusBarDarkFont(false)
            .init()
        val tag = "/main/module_operation/splash_operation_fragment"
        val existing = supportFragmentManager.findFragmentByTag(tag)
        // A fragment already held under this tag, such as one restored by the FragmentManager, is
        // re-attached rather than created again.
        if (existing != null) {
            supportFragmentManager.beginTransaction()
                .attach(existing)
                .commit()
            return
        }
        // A null fragment from the router leaves the screen unchanged; commitAllowingStateLoss
        // avoids an exception when state was already saved.
        val fragment = PvRouter.getInstance().getFragment(tag) ?: return
        supportFragmentManager.beginTransaction()
            .replace(android.R.id.content, fragment, tag)
            .commitAllowingStateLoss()
    }

    private fun handleIntent(intent: Intent?, from: String) {
        if (intent != null) {
            // 热启动且 action 不是 MAIN 时直接跳转页面
            if (from == "onNewIntent" && intent.action != "android.intent.action.MAIN") {
                PvLOG.logDebug("idrama_ad_splash", "scheme 或者push进端，直接跳转页面，不展示热起的开屏或者插屏")
                PvRouteDispatcher.enableSkipRouting()

            }

            // An in-app value returns before external-link handling; the other two values, or no
            // value, fall through to handleExternalLink.
            when (intent.getStringExtra("intent_from")) {
                "intent_from_in_app" -> {
                    PvLOG.logDebug("HANDLE_INTENT", "应用内跳转 $from ,已经处理了")
                    return
                }

                "intent_from_in_hengfu" -> {
                    // runCatching catches any parse, decode or tracking failure; dispatch is the
                    // last step, so it is skipped too.
                    runCatching {
                        val pushScheme = intent.getStringExtra("push_scheme") ?: ""
                        val uri = Uri.parse(pushScheme)
                        val data = JSONObject()
                        // hot only for onNewIntent; onCreate and onReCreate both report cold.
                        data.putIfAbsent("start_type", if (from == "onNewIntent") "hot" else "cold")
                        data.putIfAbsent("start_source", "hengfu")
                        data.putIfAbsent(
                            "duanju_id",
                            uri.getQueryParameter("short_series_id")
                        )
                        // URLDecoder.decode throws on a malformed escape, which ends the block
                        // before tracking and dispatch.
                        data.putIfAbsent(
                            "duanju_name",
                            uri.getQueryParameter("short_series_name")?.let { URLDecoder.decode(it, "UTF-8") }
                        )
                        AnalyticsTracker.track("task_start_app_scene", data)

                        PvRouteDispatcher.dispatch(pushScheme)
                    }
                }

                "intent_from_in_push" -> {
                    PvLOG.logDebug("push_intent", "来自push点击，当前是否栈底:" + isTaskRoot + " position:" + from)
                    // Outside the task root this activity finishes itself, yet it is still passed
                    // to the dispatch as the context.
                    if (!isTaskRoot) {
                        this.finish()
                    }
                    PvNotificationDispatchActivity.dispatch(intent, this, from)
                }
            }
        }

        // 处理外链
        handleExternalLink(from)
    }

    /**
     * Reads the intent property, so for hot entries it relies on onNewIntent having called
     * setIntent first.
     */
    private fun handleExternalLink(from: String) {
        PvLOG.logDebug("HANDLE_INTENT", "处理外链 $from")

        // 处理链接
        AppLinkHandler().handleAppLink(intent)

        // 处理 Fb 链接
        FbDeepLinkManager.handleFacebookDeepLink(this, intent)

        // OpenBySchemeEvent is reported, with the full intent URI, only when the data URI has a
        // non-blank scheme.
        val scheme = intent.data?.scheme
        if (!scheme.isNullOrBlank()) {
            OpenBySchemeEvent(from, intent.toUri(0), scheme).report()
        }
    }

    private fun initAdSdk() {
        // openNotificationSettings opens no screen: it registers, once per process, the screen-on
        // receiver that shows pushes held while the screen was locked. Push is initialized after.
        PushProvider.getInstance()?.openNotificationSettings(AppLaunchInfo.getContext())
        PushProvider.getInstance()?.initialize()
    }

    /**
     * 判断是否展示开屏
     */
    private fun canShowSplash(): Boolean {
        // Checks run in order and the first failure returns false: not task root, non-empty
        // intent_from, a valid app link, a restart after a language change, an empty account name.
        // Example: a push launch carries intent_from and stops at the second check.
        if (!this.isTaskRoot) {
            PvLOG.logDebug("idrama_ad_splash", "不展示开屏，因为非栈底")
            return false
        }

        val fromIntent = this.intent?.getStringExtra("intent_from")
        if (fromIntent != null && fromIntent.isNotEmpty()) {
            PvLOG.logDebug("idrama_ad_splash", "不展示开屏，因为from 不为null $fromIntent")
            return false
        }

        val appLink = this.intent?.data
        if (appLink != null && AppLinkHandler.isValidAppLink(appLink)) {
            PvLOG.logDebug("idrama_ad_splash", "不展示开屏，因为有 applink $appLink")
            return false
        }

        val isFromChangeLanguage = KeyValueStore.getInstance().getBoolean("is_from_change_language", false)
        if (isFromChangeLanguage) {
            PvLOG.logDebug("idrama_ad_splash", "不展示开屏，因为切换语言重启")
            return false
        }

        if (requireAccount().name.isEmpty()) {
            PvLOG.logDebug("idrama_ad_splash", "不展示开屏，因为当前无账号")
            return false
        }

        return true
    }

    /**
     * 展示开屏fragment
     */
    fun showSplashAdFragment() {
        // Unlike showMainFragment, this does not call onFinished, so it does not set splashShown
        // itself.
        if (isFinishing || isDestroyed) return
        ImmersionBar.with(this).fullScreen(false).transparentStatusBar()
            .navigationBarColorInt(-16119286)
            .navigationBarDarkIcon(false)
            .statusBarDarkFont(false)
            .init()
        val tag = "/main/main_module/PvSplashAdFragment"
        val existing = supportFragmentManager.findFragmentByTag(tag)
        if (existing != null) {
            supportFragmentManager.beginTransaction()
                .attach(existing)
                .commit()
            return
        }
        val fragment = PvRouter.getInstance().getFragment(tag) ?: return
        supportFragmentManager.beginTransaction()
            .replace(android.R.id.content, fragment, tag)
            .commitAllowingStateLoss()
    }

    private fun MainActivity.showMainFragment() {
        if (isFinishing || isDestroyed) {
            return
        }
        // Opens the pre-draw gate set up in onCreate.
        this.onFinished()
        ImmersionBar.with(this).fullScreen(false).transparentStatusBar()
            .navigationBarColorInt(-16119286)
            .navigationBarDarkIcon(false)
            .statusBarDarkFont(false)
            .init()
        // 优先尝试 attach 已存在的 fragment
        val tag = "/main/main_module/PvMainFragment"
        val existingFragment = supportFragmentManager.findFragmentByTag(tag)
        // Re-attaching returns before the launch event, WebView setup and the other steps below,
        // so those run only when a new main fragment is created.
        if (existingFragment != null) {
            supportFragmentManager.beginTransaction()
                .attach(existingFragment)
                .commitAllowingStateLoss()
            return
        }

        val fragment = PvRouter.getInstance().getFragment(tag) ?: return
        // Any visible fragment, such as a splash, makes this a switch and gets the custom enter
        // and exit animations; a first show has none.
        val isFragmentExist = supportFragmentManager.fragments.any {
            it.isVisible
        }

        val transaction = supportFragmentManager.beginTransaction()
        if (isFragmentExist) {
            PvLOG.logDebug("splash_main", "执行切换动画")
            transaction.setCustomAnimations(SwitchAnim.enter, SwitchAnim.exit)
        }
        transaction.replace(android.R.id.content, fragment, tag)
            .commitAllowingStateLoss()

        sendLaunchEvent("cold", "icon")

        PvWebViewInit.setActivity(this@MainActivity)
        PvWebViewInit.runOnce(EvaApplication.instance)

        // 发起IPUA首次请求
        PvIpuaDeeplinkManager.startRequestsOnce()

        PvMediaCodecEvent().report()

        // The purchase launch runs only when inAppMessageEnable equals 1; null settings, a null
        // config or any other value skip it.
        AppSettingsProvider.getInstance()?.appInitConfig?.inAppMessageEnable
            ?.takeIf { it == 1 }
            ?.let {
                BillingProvider.getProvider()?.launchPurchase(this)
            }

    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Logs two durations against the launch-start and create-start timestamps stored on
        // EvaApplication.
        val createEndTime = System.currentTimeMillis()
        PvLOG.logDebug(
            "Main", "【冷启动】耗时：${createEndTime - EvaApplication.launchStartTime}"
                + "  ${createEndTime - EvaApplication.createStartTime}"
        )
    }

    override fun onBackPressed() {
        // The Mine provider gets the back press first, then the feed provider; the default
        // handling runs only when neither returns true.
        if (MineProvider.provider?.onBackPressed() != true && getFeedProviderOrNull()?.onBackPressed() != true) {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When wasFirstColdLaunch is true and this instance is not the task root, it finishes
        // before any initialization.
        if (CommonPrefs.wasFirstColdLaunch() && !this@MainActivity.isTaskRoot) {
            finish()
            return
        }
        // Push is set up before the privacy dialog, so it runs whether or not the user has agreed.
        initAdSdk()
        // 展示隐私弹窗
        showPrivacyIfNeed {
            // Runs synchronously, or later from the dialog's agree listener.
            launchAfterPrivacy(savedInstanceState)
        }
        // The VIP refresh runs on IO alongside the privacy flow and is bound to lifecycleScope, so
        // it is cancelled when the activity is destroyed.
        lifecycleScope.launch(Dispatchers.IO) {
            MineProvider.provider?.refreshVipStatus()
        }

        LoginBindProvider.provider?.onLoginBindFinished()

        val contentView = this@MainActivity.findViewById<View>(android.R.id.content)!!
        contentView.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                // Returning false cancels each draw pass until splashShown is true; then the
                // window background becomes the scrim colour and the listener removes itself, so
                // this happens once.
                return if (isSplashShown) {
                    val splashDecorViewBackground = ColorDrawable(this@MainActivity.getColor(ColorRes.scrimColor))
                    this@MainActivity.window.setBackgroundDrawable(splashDecorViewBackground)
                    contentView.viewTreeObserver.removeOnPreDrawListener(this)
                    true
                } else {
                    false
                }
            }
        })


        // 拉取通知权限 ABTest 配置
        PvABTestInit.fetchNotifyAbTest()
        // Paired with removeLoginListener in onDestroy.
        requireAccount().addLoginListener(abTestListener)

        PvInstallSourceTrace.report(this@MainActivity)
    }

    override fun onDestroy() {
        super.onDestroy()
        requireAccount().removeLoginListener(abTestListener)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Makes later reads of the intent property, including those in handleExternalLink, see the
        // new intent.
        setIntent(intent)

        sendLaunchEvent("hot", "icon")
        // Reported as onNewIntent, which makes the hengfu report say hot and enables the non-MAIN
        // skip-routing check.
        handleIntent(intent, "onNewIntent")
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            // Runs on each focus gain, not only the first.
            ClipboardDeeplinkManager.handleDeepLinkWithClipboard(this, "Main onWindowFocusChanged")
        }
    }
}
