/*
 * Sets up the app's process: it records launch timings, publishes the Application instance, wires
 * up the router and the business delegate, and runs the one-time initializer while the main thread
 * waits. ApmApplication calls onBaseContextAttached during attachBaseContext and onAppCreated
 * during onCreate, so router setup and launchStartTime come first, followed by createStartTime and
 * the rest. Memory callbacks pass pressure on to Glide, and termination resets the business
 * delegate.
 */
package com.torbedor.read.welriria.app.shortvideo

import android.app.Application
import android.content.ComponentCallbacks2
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import app.MainThreadHandler
import com.bumptech.glide.Glide
import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.app.shortvideo.android.internal.spHook.SpHookInstaller
import com.torbedor.read.welriria.app.shortvideo.init.PvAppInitializer
import com.torbedor.read.welriria.main.impl.view.NotificationPermissionGuide
import com.torbedor.read.welriria.router.annotation.Module
import com.torbedor.read.welriria.router.annotation.Modules
import com.torbedor.read.welriria.router.api.PvRouter
import com.torbedor.read.welriria.router.api.PvRouterFragmentPluginCallBack
import com.torbedor.read.welriria.ixdatra.feed.impl.db.PvHomeLocalCache
import app.ctx.MainProvider
import kotlinx.coroutines.runBlocking
import app.libbase.PvBusinessDelegate
import app.libbase.PvBusinessBase
import app.request.LordeRexOption
import app.service.PlayerProvider

@Module("main")
@Modules("main",
    "net",
    "image",
    "apm",
    "incentive_web",
    "feed_module", "main_module",

    "mine_module",
    "permission_module",
    "app_settings",
    "http_dns",

    "module_app_gradle",
    "billing_module",
    "module_push",
    "common_ad",

    "module_operation",
    "app_center_module",
    "ab_test_module", "androidx_custom_tab", "download_module")
class EvaApplication: ApmApplication() {

    /**
     * Process-wide state: instance is assigned in onBaseContextAttached, so reading it before then
     * throws UninitializedPropertyAccessException; only this class can write the two timestamps.
     */
    companion object {
        lateinit var instance: Application
        var launchStartTime = 0L // 阶段1 开始时间
            private set
        var createStartTime = 0L // 阶段2 开始时间
            private set
        /**
         * Starts as true and is not changed anywhere in this class.
         */
        var sessionStarted = true
    }

    override fun onBaseContextAttached(base: Context?) {
        PvLOG.logDebug("APP","【冷启动】App.attachBaseContext")
        launchStartTime = System.currentTimeMillis()
        instance = this
        PvLOG.setDebugEnabled(false)
        PvRouter.getInstance().init(this, object : PvRouterFragmentPluginCallBack {

            // Every plugin name gets the application's own class loader.
            override fun fetchClassLoaderByName(pluginName: String?): ClassLoader {
                return (this@EvaApplication as Context).getClassLoader()
            }

            override fun onSavePluginPage(className: String, path: String) {
            }

            override fun startFragment(context: Context, path: String, bundle: Bundle?) {
                // If MainProvider has no instance, the request is dropped silently.
                MainProvider.getInstance()?.startFragment(context, path, bundle)
            }
        })
    }

    override fun onAppCreated() {
        PvLOG.logDebug("APP","【冷启动】App.onCreate")
        createStartTime = System.currentTimeMillis()
        MainThreadHandler.setHandler(Handler(Looper.getMainLooper()))
        PvBusinessBase.setImpl(object : PvBusinessDelegate {
            // Forwards only the collection code and episode order to the player, sending a null
            // videoSort as 0; watchProgress is not passed on, and the result is null when no
            // player is available.
            override fun reportProgress(
                collectionCode: String,
                videoSort: Int?,
                watchProgress: Long
            ): Unit? {
                // 调用播放器接口
                return PlayerProvider.getPlayer()?.setOptions(LordeRexOption(lordeRexId = collectionCode,
                    episodeOrder = videoSort ?: 0,
                ))
            }

            override val appContext: Application
                get() = this@EvaApplication
        })
        // runBlocking holds the main thread inside onCreate until PvAppInitializer.runOnce
        // returns, passing createStartTime as its reference time.
        runBlocking {
            PvAppInitializer.runOnce(this@EvaApplication, createStartTime)
        }

        // SharedPreferences 优化初始化
        SpHookInstaller.getInstance(this)
            .hookAll()
            .apply()

        PvHomeLocalCache.initData()
        // 初始化通知权限引导管理器
        NotificationPermissionGuide.recordFirstLaunchTime()
    }

    override fun onLowMemory() {
        super.onLowMemory()

        Glide.get(this).onLowMemory()
    }

    override fun onTerminate() {
        super.onTerminate()
        PvBusinessBase.reset()
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        // At TRIM_MEMORY_UI_HIDDEN, Glide's memory cache is cleared fully, and the level is still
        // forwarded below for Glide's own handling.
        if (level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
            Glide.get(this).clearMemory()
        }
        Glide.get(this).onTrimMemory(level)
    }
}
