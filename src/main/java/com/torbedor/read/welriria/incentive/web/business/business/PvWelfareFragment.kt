/*
 * Hosts the welfare H5 page. onCreate resolves the URL, falling back to the incentive config's
 * welfarePageUrl, and appends the host activity's String extras as query parameters. Loading waits
 * for the first onResume, and for guests it also waits for the first-visitor event. The attached
 * pay bridge's back callback posts a page reload.
 */
package com.torbedor.read.welriria.incentive.web.business.business

import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.MainThreadHandler
import app.ads.DramaPayJsBridge
import app.incentive.IncentiveCfgRouter
import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.account.api.requireAccount
import com.torbedor.read.welriria.router.annotation.Route
import player.control.EventBus
import renvilin.WebProviderFinder

/**
 * 福利 Tab Fragment
 * 
 * 继承 PvRefreshH5Fragment
 */
@Route(path = "/main/common_web/welfare/")
class PvWelfareFragment : PvRefreshH5Fragment() {

    private var isLoggedIn: Boolean = false
    private var userId: String? = ""
    /**
     * This flag is set on the first onResume. Until then loadData returns at once, so the page
     * never loads before the fragment is resumed.
     */
    private var resumed = false

    override fun addJavascriptInterface() {
        super.addJavascriptInterface()
        val webView = this.webView ?: return
        val bridge = DramaPayJsBridge(this, webView)
        // The bridge's back callback goes to scheduleReload, which reloads the current page.
        bridge.setBackHandler { scheduleReload() }
        webView.addJavascriptInterface(bridge, "")
    }

    override fun loadData() {
        if (!resumed) return
        
        // An empty account name is handled as a guest. Loading is deferred until
        // key_get_first_visitor_info emits, and the web state is reset before the parent's
        // loadData runs.
        val account = requireAccount()
        
        // 检查账号名是否为空
        if (account.name.isEmpty()) {
            // 游客模式：监听 FirstVisitor 事件
            EventBus.getInstance()
                .getLiveData("key_get_first_visitor_info", String::class.java)
                .observe(this) { resetWebState(); super.loadData() }
        } else {
             super.loadData()
        }
    }

    companion object {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // 未指定地址时使用福利页默认地址
        if (TextUtils.isEmpty(originUrl)) {
            val provider = IncentiveCfgRouter.getIncentiveCfgProviderOrNull()
            originUrl = provider?.welfarePageUrl
        }
        
        super.onCreate(savedInstanceState)
        
        // 沉浸式状态栏配置
        com.gyf.immersionbar.ImmersionBar.with(this)
            .statusBarColorInt(0)
            .statusBarDarkFont(false)
            .navigationBarColorInt(Color.WHITE)
            .navigationBarDarkIcon(true)
            .fitsSystemWindows(false)
            .init()
        isImmersive = false
        isLoggedIn = WebProviderFinder.requireWebProvider().isLoggedIn()
        // Any exception while reading user info leaves userId as an empty string.
        userId = try {
            WebProviderFinder.requireWebProvider().getUserInfo().optString("user_id")
        } catch (e: Exception) {
            ""
        }

        // 将 Intent 中的字符串参数拼接到 URL
        val intent = activity?.intent
        val bundle = intent?.extras

        // Each String extra except extra_fragment_path is URL-encoded and appended, with ? before
        // the first parameter and & after. For example, /welfare with a=1 then b="c d" becomes
        // /welfare?a=1&b=c%20d. Extras that are not Strings are skipped.
        bundle?.let {
            for (key in it.keySet()) {
                if (key == "extra_fragment_path") continue

                val value = it.get(key)
                if (value is String) {
                    val param = Uri.encode(key) + "=" + Uri.encode(value)
                    originUrl = if (originUrl.contains("?")) {
                        originUrl + "&" + param
                    } else {
                        originUrl + "?" + param
                    }
                }
            }
        }
        
        PvLOG.logDebug("WELFARE_DEBUG", "PvWelfareFragment 最终加载URL: $originUrl")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        view?.setBackgroundColor(Color.parseColor("#EFE5E3"))
        return view
    }
    override fun onResume() {
        super.onResume()
        // Only the first resume triggers loadData; later resumes do not load again.
        if (!resumed) {
            resumed = true
            loadData()
        }
    }

    // 在主线程重新加载页面
    private fun scheduleReload(): Boolean {
        // Posting makes reloadPage run on the main thread, whatever thread calls this. True is
        // returned right after posting, before the reload happens.
        MainThreadHandler.post { reloadFragment() }
        return true
    }

    private fun reloadFragment() {
        reloadPage()
    }
}
