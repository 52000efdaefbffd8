/*
 * Configures the global WebViewCacheInterceptor with disk caches, size, timeouts and extension
 * rules. Once the main queue first goes idle, it preloads the H5 drama page into a hidden WebView.
 * The activity set through setActivity is held weakly; the preload uses it both as the WebView
 * context and as the parent it attaches a 1x1 view to. PageLoadClient sends every request through
 * the interceptor and calls the preload callback after each finished page. The callback steps
 * through urlList and tears the view down once the list runs out. Separately,
 * initDataDirectorySuffix gives non-main processes their own WebView data directory on API 28+ and
 * clears that directory's lock file.
 */
package com.torbedor.read.welriria.app.shortvideo.init.webview

import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.content.MutableContextWrapper
import android.graphics.Bitmap
import android.os.Build
import android.os.Looper
import android.os.Process
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.compose.runtime.internal.StabilityInferred

import app.InstallSourceUtil
import app.ads.DramaPayJsBridge
import app.net.http.getHttp

import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.app.shortvideo.init.BaseInitializer
import com.torbedor.read.welriria.net.api.PvIHttp
import com.torbedor.read.welriria.web.ui.BaseInterruptClient
import com.torbedor.read.welriria.web.ui.FavorWebView

import java.io.File
import java.io.RandomAccessFile
import java.lang.ref.WeakReference
import java.net.URLEncoder

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import ren.yale.android.cachewebviewlib.WebViewCacheInterceptorInst
import ren.yale.android.cachewebviewlib.WebViewCacheInterceptor

import ren.yale.android.cachewebviewlib.CacheType
import ren.yale.android.cachewebviewlib.config.CacheExtensionConfig

@StabilityInferred(parameters = 0)
object PvWebViewInit : BaseInitializer() {

    /**
     * Held weakly so the stored Activity can still be collected after it is destroyed; stays null
     * until setActivity is called.
     */
    private var activityRef: WeakReference<Activity>? = null

    override fun onInit(app: Application, applicationOnCreateTime: Long) {
        val config = WebViewCacheInterceptor.Builder(app)
        // html is removed both from the global extension set and from the config passed to the
        // builder below.
        CacheExtensionConfig.removeGlobalExtension("html")
        val extensionConfig = CacheExtensionConfig().apply { removeExtension("html") }
        // The cache size is 100*1024*1024 = 104,857,600 bytes, and both timeouts are 5*4 = 20
        // seconds.
        config.setCachePath(File(app.cacheDir, "webview_cache"))
            .setDynamicCachePath(File(app.cacheDir, "dynamic_webview_cache"))
            .setCacheSize(100 * 1024 * 1024L)
            .setConnectTimeoutSecond(5 * 4L)
            .setReadTimeoutSecond(5 * 4L)
            .setCacheType(CacheType.FORCE)
            .setDebug(InstallSourceUtil.sourceResolved)
            .setCacheExtensionConfig(extensionConfig)
        // Must come before the preload, which calls initAssetsData and interceptRequest on this
        // same instance.
        WebViewCacheInterceptorInst.getInstance().init(config)


        //预加载 WebView
        Looper.myQueue().addIdleHandler {
            // launchPreload returns false, so this idle handler is removed after its first run and
            // the preload starts only once.
            launchPreload(app)
        }
    }

    fun getActivity(): Activity? {
        return activityRef?.get()
    }

    fun setActivity(activity: Activity?) {
        // Passing null stores WeakReference(null), and getActivity then returns null.
        activityRef = WeakReference(activity)
    }


    private fun launchPreload(app: Application): Boolean {
        GlobalScope.launch(Dispatchers.Default) {
            WebViewCacheInterceptorInst.getInstance().initAssetsData()
            // WebView objects must be created and used on the main thread, so everything after the
            // asset load switches to Main.
            withContext(Dispatchers.Main) {
                // 获取实际的 Context
                val context = getActivity() ?: app
                var webView: WebView? = null
                val urlList = listOf(getHttp().getHostPath(PvIHttp.PvHost.H5) + "/playlet/drama/index.html")
                var index = 0
                try {
                    // Each call loads urlList[index] and then increments index. With one URL, the
                    // first call (from buildWebView) loads it and sets index to 1. The
                    // onPageFinished call that follows finds getOrNull(1) null, so it destroys the
                    // view and detaches it.
                    val preloadUrl: ((WebView) -> Unit) = f@{ view ->
                        val preUrl = urlList.getOrNull(index)
                        PvLOG.logDebug("PvWebViewInit", "preload url:" + preUrl)
                        if(preUrl.isNullOrBlank()){
                            view.destroy()
                            (view.parent as? ViewGroup)?.removeView(view)
                        }else{
                            // The cookie is set before loadUrl so that the first request already
                            // carries it.
                            setCookie(preUrl)
                            view.loadUrl(preUrl)
                        }
                        index++
                    }
                    // 使用拦截式 Client，并携带回调以继续加载下一 URL
                    webView = buildWebView(context, preloadUrl)
                    // 添加到当前 Activity 的根视图，尺寸为 1x1
                    val activity = getActivity()
                    // Attached at 1x1 only when an activity is present.
                    if (activity != null) {
                        (activity.findViewById<View>(android.R.id.content) as? ViewGroup)?.addView(webView, ViewGroup.LayoutParams(1, 1))
                    }
                } catch (e: Exception) {

                }
            }
        }
        // false tells the MessageQueue to drop this IdleHandler.
        return false
    }

    private fun buildWebView(context: Context, loadUrl: (WebView) -> Unit): FavorWebView {
        // MutableContextWrapper lets the base context be swapped later through setBaseContext.
        val wv = FavorWebView(MutableContextWrapper(context)).apply {
            webViewClient = BaseInterruptClient()
            addJavascriptInterface(DramaPayJsBridge(PvWebViewInit, this), "")
            // This PageLoadClient replaces the BaseInterruptClient assigned above and is in effect
            // when loading starts.
            webViewClient = PageLoadClient(loadUrl)
            // The first preload call runs here, before the view is attached to any parent.
            loadUrl.invoke(this)
        }
        return wv
    }

    private class PageLoadClient(private val loadUrl: (WebView) -> Unit) : WebViewClient(){
        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            PvLOG.logDebug("PvWebViewInit", "onPageFinished :" + url)
            view?.let {
                // Each finished page triggers the next URL, or teardown once the list is
                // exhausted.
                loadUrl(it)
            }
        }
        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            PvLOG.logDebug("PvWebViewInit", "onPageStarted :" + url)
        }
        /**
         * This String overload returns whatever the interceptor returns, declared as non-null.
         */
        override fun shouldInterceptRequest(view: WebView?, url: String?): WebResourceResponse {
            PvLOG.logDebug("PvWebViewInit", "shouldInterceptRequest :" + url)
            return WebViewCacheInterceptorInst.getInstance().interceptRequest(url)
        }

        override fun shouldInterceptRequest(
            view: WebView?,
            request: WebResourceRequest?
        ): WebResourceResponse? {
            PvLOG.logDebug("PvWebViewInit", "shouldInterceptRequest :" + request?.url)
            return WebViewCacheInterceptorInst.getInstance().interceptRequest(request)
        }

    }

    /**
     * If appendUrlParams gives null or empty text, or text that still contains the URL, the cookie
     * value is "_zypps=" plus the URL-encoded buildQueryString(params). Otherwise the appended
     * text is used as it is.
     */
    private fun setCookie(url: String) {
        val params = HashMap<String, String>()
        val urlParams = getHttp().appendUrlParams(url, params)
        val cookies = if(urlParams.isNullOrEmpty() || urlParams.contains(url)){
            "_zypps=" + URLEncoder.encode(getHttp().buildQueryString(params))
        }else{
            "_zypps=$urlParams"
        }
        try {
            PvLOG.logDebug("PvWebViewInit", "setCookie :" + cookies)
            val cookieManager = CookieManager.getInstance()
            // The cookie is scoped to the preload URL itself.
            cookieManager.setCookie(url, cookies)
        } catch (e: Exception) {
            PvLOG.logErrorWithThrowable("PvWebViewInit", "setCookie error", e)
        }
    }

    /**
     * setDataDirectorySuffix exists only from API 28 and must run before any WebView is created in
     * the process, so this belongs before onInit's preload.
     */
    fun initDataDirectorySuffix(app: Application) {
        // 设置 WebView 数据目录后缀并清理目录锁文件
        if(Build.VERSION.SDK_INT>=28) {
            try {
                var suffix = ""
                var processName = getCurrentProcessName(app)
                val packageName = app.packageName
                // The main process keeps the default directory and an empty suffix. Any other
                // process, including one whose name lookup returned null, gets its name as suffix;
                // for example, "com.example:web" gives "_com.example:web".
                if (packageName != processName) {
                    if (processName.isNullOrEmpty()) {
                        processName = packageName
                    }
                    val name = processName ?: packageName
                    WebView.setDataDirectorySuffix(name)
                    suffix = "_$name"
                }
                // The suffix selects which app_webview directory's lock file is checked.
                cleanStaleLock(app, suffix)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun getCurrentProcessName(context: Context): String? {
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val runningProcesses = am.runningAppProcesses
        // Matches the entry whose pid equals this process; returns null when none matches.
        for (pi in runningProcesses) {
            if (pi.pid == Process.myPid()) {
                return pi.processName
            }
        }
        return null
    }

    /**
     * 清理过期的锁文件
     */
    private fun cleanStaleLock(context: Context, pid: String) {
        if(Build.VERSION.SDK_INT < 28) return
        val lockFile =
            File(context.dataDir.absolutePath + "/app_webview$pid/webview_data.lock")
        if (lockFile.exists()) {
            var raf: RandomAccessFile? = null
            try {
                //尝试锁文件
                raf = RandomAccessFile(lockFile, "rw")
                val channel = raf.channel
                // tryLock returns null when another process holds the lock. It throws
                // OverlappingFileLockException if this process already holds it, which leads to
                // the catch branch.
                val lock = channel.tryLock()
                if (lock != null) {
                    //锁文件未被占用，说明锁已经过期
                    lock.close()
                } else {
                    // The file is deleted, and only if the deletion succeeded is an empty file
                    // created in its place.
                    ensureFile(lockFile, lockFile.delete())
                }
            } catch (e: Exception) {
                e.printStackTrace()
                // On any error, an existing file is deleted and, after a successful deletion,
                // recreated empty.
                ensureFile(lockFile, if (lockFile.exists()) lockFile.delete() else false)
            } finally {
                try {
                    // Closing the file also closes its channel and releases any lock taken on it.
                    raf?.close()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Creates the file only when delete is true and the file is missing; failures are printed and
     * otherwise ignored.
     */
    private fun ensureFile(lockFile: File, delete: Boolean) {
        try {
            if (delete) {
                if (!lockFile.exists()) {
                    lockFile.createNewFile()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
