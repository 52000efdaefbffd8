/*
 * Implements the web provider that in-app H5 pages call for login state, the H5 host, user info,
 * request signing, resource interception, confirm dialogs and navigation. startToH5 picks among
 * four outcomes in a fixed order: drop login urls, hand marked http(s) urls to an outside app,
 * open the double-tab welfare container, or fall back to PvH5PayActivity. processUrl handles
 * app-scheme urls, either by resuming the last watched drama through a background coroutine that
 * hands off to playDrama on the main thread, or by passing the url to PvRouteDispatcher. Several
 * methods use the top activity from ActivityStack when no usable Context is given.
 */
package com.torbedor.read.welriria.app.shortvideo.provider

import account.MineProviderAccess
import app.ActivityStack
import app.AppLaunchInfo
import app.cache.MmkvStore
import app.incentive.IncentiveCfgRouter
import app.main.NetworkClient
import app.net.http.getHttp
import app.request.LordeRexOption
import app.theme.StringRes2
import app.util.parseIntOrDefault
import ren.yale.android.cachewebviewlib.WebViewCacheInterceptorInst
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.util.ArrayMap
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import androidx.appcompat.app.AlertDialog
import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.account.api.PvIAccount
import com.torbedor.read.welriria.account.api.requireAccount
import com.torbedor.read.welriria.app.vod.scene.data.model.PvVideoModel
import com.torbedor.read.welriria.business.base.bean.PvExternalVideoModel
import com.torbedor.read.welriria.dispatcher.PvRouteDispatcher
import com.torbedor.read.welriria.incentive.web.business.business.PvDoubleTabWebContainerActivity
import com.torbedor.read.welriria.incentive.web.business.pay.PvH5PayActivity
import com.torbedor.read.welriria.main.api.provider.PvIMainTabProvider
import com.torbedor.read.welriria.mine.api.provider.PvProviderLoginCallback
import com.torbedor.read.welriria.net.api.PvIHttp
import com.torbedor.read.welriria.router.annotation.Module
import com.torbedor.read.welriria.router.annotation.Route
import com.torbedor.read.welriria.router.api.PvRouter
import app.service.PlayerProvider
import com.torbedor.read.welriria.web.api.PvIWebProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

@Module("main")
@Route(path = "/main/common_web/provider/")
class PvWebProviderImpl : MmkvStore(), PvIWebProvider {
    companion object {
        private val cache: ArrayMap<String, Any> = ArrayMap()
    }

    private var handler: Handler = MainHandler(Looper.getMainLooper())

    /**
     * Each account field is read through its own requireAccount() call, and a null field is stored
     * as an empty string, so every key is always present.
     */
    private fun buildUserInfo(): JSONObject {
        return JSONObject().apply {
            put("avatar", requireAccount().nickname ?: "")
            put("name", requireAccount().name ?: "")
            put("nick", requireAccount().userId ?: "")
            put("user_id", requireAccount().name ?: "")
        }
    }

    override fun isLoggedIn(): Boolean {
        return requireAccount().status == PvIAccount.PvAccountStatus.LOGIN
    }

    override fun getH5Host(): String {
        return getHttp().getHostPath(PvIHttp.PvHost.H5)
    }

    /**
     * With no top activity, or only a destroyed one, no dialog is shown and click gets
     * BUTTON_NEGATIVE at once, so callers always receive exactly one answer.
     */
    override fun showConfirmDialog(click: (Int) -> Unit) {
        var activity: Activity? = ActivityStack.getInstance().topActivity
        if (activity?.isDestroyed == true)
            activity = null
        if (activity == null) {
            click(DialogInterface.BUTTON_NEGATIVE)
            return
        }
        val builder = AlertDialog.Builder(activity!!)
        builder.setTitle(StringRes2.dialogTitle)
        builder.setMessage(StringRes2.dialogMessage)
        // The listeners ignore the button index Android passes in and report fixed constants, so
        // click only ever sees BUTTON_POSITIVE or BUTTON_NEGATIVE.
        builder.setPositiveButton(StringRes2.positiveText, PositiveClickListener(click))
        builder.setNegativeButton(StringRes2.negativeText, NegativeClickListener(click))
        val dialog: AlertDialog = builder.create()
        dialog.show()
    }

    override fun processUrl(utl: String) {
        kotlin.runCatching {
            // Parse and dispatch errors are swallowed by runCatching. A url whose scheme is not
            // "popoVibe" (compared ignoring case) is ignored.
            var uri = Uri.parse(utl)
            if ("popoVibe".equals(uri?.scheme, ignoreCase = true)) {
                // Only the playback authority with path /lastWatched takes this branch, and it
                // acts only when type=drama; other type values on this path do nothing, and any
                // other authority goes to the dispatcher.
                if (uri.authority == "playback" && uri.path == "/lastWatched") {
                    val dileverType = uri.getQueryParameter("type")
                    if (dileverType == "drama") {
                        // The lookup runs on Dispatchers.Default, and playDrama is later switched
                        // to Main, so the call to processUrl returns before any navigation
                        // happens.
                        GlobalScope.launch(Dispatchers.Default) {
                            val result = MineProviderAccess.getMineProvider().getMineDataPage(0, 1)
                            // A null or empty result means there is nothing to resume, so the user
                            // is sent to the MainRecommend tab instead.
                            if (result.isNullOrEmpty()) {
                                val tabProvider: PvIMainTabProvider? = PvIMainTabProvider.getProvider()
                                tabProvider?.jumpToMainTab(
                                    AppLaunchInfo.getContext(),
                                    PvIMainTabProvider.PvTab.MainRecommend.index
                                )
                                return@launch
                            }
                            val videos: PvVideoModel = result.get(0) as PvVideoModel
                            val dramaId = videos.vid
                            // Watch progress comes only from a PvExternalVideoModel; any other
                            // model gives 0L.
                            val nowVideoProgress = (videos as? PvExternalVideoModel)?.watchProgress ?: 0L
                            val collection = videos.collectionInfo
                            // Without collectionInfo there is no episode id, so nothing is opened.
                            collection?.let {
                                val episodeId = collection.playId
                                val bundle = Bundle().apply {
                                    putBoolean("CLEAR_TOP", true)
                                    putString("from_page", "1")
                                    putString(
                                        "from_scene",
                                        "PvWelfare H5 : 获取最近观看的剧集任务跳转"
                                    )
                                    putBoolean("action_choose_episodes", true)
                                    putBoolean("force_order", true)
                                    // The order travels as a string, and playDrama parses it back
                                    // to an Int.
                                    putString("episode_order", collection.order.toString())
                                    putLong("feed_now_video_progress", nowVideoProgress)
                                }
                                withContext(Dispatchers.Main) {
                                    playDrama(dramaId, episodeId, bundle)
                                }
                            }
                        }
                    }
                } else {
                    // The original string, not the parsed Uri, is handed to the dispatcher.
                    PvRouteDispatcher.dispatch(utl)
                }
            }
        }
    }

    fun playDrama(
        dramaId: String,
        eposideId: String,
        bundle: Bundle?
    ) {
        // An empty episode id means nothing is passed to the player provider.
        if (eposideId.isNotEmpty()) {
            val playerProvider = PvRouter.getInstance()
                .getProvider("/main/feed_module/PlayerProvider") as PlayerProvider
            val clearTop: Boolean = bundle?.getBoolean("CLEAR_TOP") ?: false
            val from: String? = bundle?.getString("from_page")
            val scene: String? = bundle?.getString("from_scene")
            // Bundle.getBoolean returns false for a missing key, so these true defaults take
            // effect only when bundle itself is null.
            val choosePack: Boolean = bundle?.getBoolean("action_choose_episodes") ?: true
            val forceOrder: Boolean = bundle?.getBoolean("force_order") ?: true
            val episodeOrder: String = bundle?.getString("episode_order") ?: "1"
            val feedNowVideoProgress: Long = bundle?.getLong("feed_now_video_progress") ?: 0L
            // lordeRexId receives the episode id, not dramaId. A non-numeric order string
            // becomes 0.
            val option = LordeRexOption(
                lordeRexId = eposideId,
                episodeOrder = episodeOrder.toIntOrNull() ?: 0,
                clearTop = clearTop
            )
            // Only the episode id, order and clearTop reach the player; the other values read from
            // the bundle are not passed on.
            playerProvider.setOptions(option)
        } else if (dramaId.isNotEmpty()) {
        }
    }

    override fun getUserInfo(): JSONObject {
        return buildUserInfo()
    }

    override fun startToH5(
        url: String,
        title: String?,
        showToolBar: Boolean,
        postData: String?,
        context: Context?,
        bundle: Bundle?
    ) {
        PvLOG.logDebug("MineWelfare", "【7】startToH5: url=$url, context=$context")

        // 拦截登录跳转
        if (url.contains("author/login")) {
            PvLOG.logDebug("MineWelfare", "【7】命中 author/login 拦截，return")
            return
        }
        // 检查是否命中外部浏览器打开地址
        if (url.startsWith("http://") || url.startsWith("https://")) {
            val lowerUrl = url.lowercase()
            if (lowerUrl.contains("drama_launch=outside")) {
                PvLOG.logDebug("MineWelfare", "【7】命中 drama_launch=outside，外部浏览器打开")
                // Without a context the top activity is used. If it is missing or finishing, the
                // call returns and nothing is opened, and a failed startActivity is swallowed by
                // runCatching.
                if (context == null) {
                    val topActivity = ActivityStack.getInstance().topActivity
                    if (topActivity == null || topActivity.isFinishing) return
                    runCatching {
                        topActivity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                    }
                } else {
                    runCatching {
                        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                    }
                }
                return // 拦截并交由外部应用打开，内部 WebView 不接管
            }
        }
        // Only the path of the configured welfare page url is used. For example, a configured url
        // with path /w/welfare matches any requested url containing /w/welfare on any host. No
        // provider, or an empty path, means no match.
        val welfareUrl = IncentiveCfgRouter.getIncentiveCfgProviderOrNull()?.welfarePageUrl
        val welfarePath = welfareUrl?.let { Uri.parse(it).path }

        // 【核心判断】：根据提取的 Path 动态判断是否命中双 Tab
        val isDoubleTabPage = welfarePath != null &&
                welfarePath.isNotEmpty() &&
                url.contains(welfarePath)
        PvLOG.logDebug("MineWelfare", "【8】welfareUrl=$welfarePath, isDoubleTabH5=$isDoubleTabPage")
        if (isDoubleTabPage) {
            // 【核心拦截】：命中双 Tab 路由，直接覆盖底层逻辑，启动双 Tab 容器
            val defaultTabIndex = runCatching {
                Uri.parse(url).getQueryParameter("extra_default_tab_index")?.let { it.parseIntOrDefault(0) } ?: 0
            }.getOrDefault(0)

            // 优先使用传入的 context，若无才取栈顶 Activity
            val targetContext = context ?: ActivityStack.getInstance().topActivity

            val activity = targetContext as? Activity
            val isFinishing = activity?.isFinishing
            PvLOG.logDebug(
                "MineWelfare",
                "【9】targetContext=$targetContext, isFinishing=$isFinishing"
            )

            // A non-Activity context is always accepted, while an Activity must not be finishing.
            // In both outcomes the method returns below, so a matched welfare url never reaches
            // PvH5PayActivity.
            if (targetContext != null && (targetContext !is Activity || !targetContext.isFinishing)) {
                val intent = PvDoubleTabWebContainerActivity.createIntent(
                    context = targetContext,
                    defaultTabIndex = defaultTabIndex,
                    urlContainParam = if (welfarePath == url) null else url
                )
                // Starting an activity from a non-Activity context requires
                // FLAG_ACTIVITY_NEW_TASK.
                if (targetContext !is Activity) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                PvLOG.logDebug("MineWelfare", "【10】即将启动 PvDoubleTabWebContainerActivity, intent=$intent")
                targetContext.startActivity(intent)
            } else {
                PvLOG.logError("MineWelfare", "【9】targetContext 为 null 或 isFinishing，return！")
            }
            return // 容器拉起后直接 return，彻底阻断原生 H5 的拉起！
        }

        // 【降级兜底逻辑】：不匹配双 Tab 路由时，按照普通 H5 页面处理
        if (context == null) {
            // A live top activity becomes the intent's context. Otherwise the application context
            // is used with NEW_TASK, and startActivity is then called on the top activity if one
            // exists, even a finishing one, or on the application context.
            val activityTop = ActivityStack.getInstance().topActivity
            val intent = if (activityTop != null && !activityTop.isFinishing) {
                Intent(activityTop, PvH5PayActivity::class.java)
            } else {
                Intent(AppLaunchInfo.getContext(), PvH5PayActivity::class.java).apply {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
            }

            // Both branches put the same extras: url, title, showHeader taken from showToolBar,
            // postData, and bundle only when it is non-null.
            intent.putExtra("url", url)
            intent.putExtra("title", title)
            intent.putExtra("showHeader", showToolBar)
            intent.putExtra("postData", postData)
            bundle?.let { intent.putExtra("bundle", it) }
            (activityTop ?: AppLaunchInfo.getContext()).startActivity(intent)
        } else {
            val intent = Intent(context, PvH5PayActivity::class.java)
            intent.putExtra("url", url)
            intent.putExtra("title", title)
            intent.putExtra("showHeader", showToolBar)
            intent.putExtra("postData", postData)
            bundle?.let { intent.putExtra("bundle", it) }
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    override fun getScheme(): String {
        // processUrl compares schemes ignoring case, so this value matches the popoVibe check
        // there.
        return "PopoVibe"
    }

    override fun webRetryClick(callback: (Boolean) -> Unit) {
        // An account with a non-empty name is reported as true at once, on the calling thread,
        // with no account work.
        if (!TextUtils.isEmpty(requireAccount().name)) {
            PvLOG.logDebug("WebFragmentViewModel", "accountRegister with account")
            callback.invoke(true)
            return
        }
        GlobalScope.launch(Dispatchers.Default) {
            // If clearAccount throws, runCatching swallows the error and the callback is never
            // invoked; on success it is invoked with true on the main thread.
            kotlin.runCatching {
                requireAccount().clearAccount()
                withContext(Dispatchers.Main) {
                    PvLOG.logDebug("WebFragmentViewModel", "accountRegister with account register")
                    callback.invoke(true)
                }
            }
        }
    }

    /**
     * 对请求参数进行签名
     */
    override fun signParams(
        path: String,
        queryParams: Map<String, String>?,
        postBody: String?,
        isEva: Boolean
    ): Map<String, String> {
        // The headers are built entirely by NetworkClient.buildSignedHeaders and returned
        // unchanged.
        return NetworkClient.buildSignedHeaders(
            path = path,
            queryParams = queryParams,
            postBody = postBody,
            isEva = isEva
        )
    }

    /**
     * 拦截请求资源
     */
    override fun shouldInterceptRequest(
        view: WebView?,
        request: WebResourceRequest?,
        url: String?,
    ): WebResourceResponse? {
        PvLOG.logDebug("H5_request", "request url:${request?.url ?: url}")
        // A WebResourceRequest is preferred over the bare url. Returning null, whether both inputs
        // are empty or an exception occurs, lets the WebView load the resource itself.
        return kotlin.runCatching {
            if (request != null) {
                WebViewCacheInterceptorInst.getInstance().interceptRequest(request)
            } else if (!TextUtils.isEmpty(url)) {
                WebViewCacheInterceptorInst.getInstance().interceptRequest(url)
            } else {
                null
            }
        }.getOrNull()
    }

    /**
     * callback must be assigned before onLoginResult runs; otherwise the lateinit read throws
     * UninitializedPropertyAccessException.
     */
    private class JumpToLoginCallback : PvProviderLoginCallback {
        lateinit var callback: PvIWebProvider.PvProviderLoginCallback

        override fun onLoginResult(result: JSONObject?) {
            callback.onLoginResult(result)
        }
    }

    private class MainHandler(looper: android.os.Looper) : Handler(looper) {
        override fun handleMessage(msg: Message) {
        }
    }

    private class PositiveClickListener(private val click: (Int) -> Unit) :
        DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
            click.invoke(DialogInterface.BUTTON_POSITIVE)
        }
    }

    private class NegativeClickListener(private val click: (Int) -> Unit) :
        DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
            click.invoke(DialogInterface.BUTTON_NEGATIVE)
        }
    }
}
