/*
 * Runs an H5 fallback-ad page that reads a browse delay and tracking JSON from its arguments and
 * starts a main-thread timer once the view exists. When the timer fires, the page marks the browse
 * time as met and, if the arguments ask for a client report, posts task completion to the server.
 * On exit it tracks the leave event with the elapsed time and posts the met flag to an EventBus
 * channel, so the result depends on whether the timer fired first. onDestroyView cancels a timer
 * that is still pending.
 */
package com.torbedor.read.welriria.incentive.web.business.business

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import app.density.ViewUtils
import app.net.http.ParsedResponse
import app.net.http.attachResponse
import app.net.http.getFetcher
import app.net.http.getHttp
import app.theme.ColorRes
import app.theme.IdRes
import res.StringIds
import app.DimensionUtil
import app.ToastUtil
import app.track.TrackInfo
import app.track.putIfAbsent
import app.track.trackWithFlags
import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.net.api.PvHttpException
import com.torbedor.read.welriria.net.api.PvHttpParseException
import com.torbedor.read.welriria.net.api.PvHttpResponseException
import com.torbedor.read.welriria.router.annotation.Route
import com.torbedor.read.welriria.web.ui.PvH5Fragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import player.control.EventBus
import common.DrawableIds

/**
 * 兜底广告
 */
@Route(path = "/main/common_web/web_ad/")
class PvH5AdFragment : PvH5Fragment(), TrackInfo {

    companion object

    /**
     * Bound to the main looper, so completeRunnable runs on the main thread; posting and removal
     * must use this same instance.
     */
    private val handler: Handler = Handler(Looper.getMainLooper())

    /** 浏览时长到达后完成 */
    private val completeRunnable: Runnable = Runnable {
        onBrowseTimeReached()
    }

    /** 广告H5页浏览时长满足 */
    private var durationSatisfied = false

    /** 延迟多久可以关闭(单位秒) */
    private var delaySeconds = 0L

    /**
     * Parsed from the "track_params" argument; it stays null when that argument is absent, empty
     * or not valid JSON, and then onResume sends no enter event.
     */
    private var trackParams: JSONObject? = null

    /** 统计离开时长时使用 */
    private var startTime = System.currentTimeMillis()

    /**
     * 监听关闭页面
     */
    override fun onPageExit() {
        val exposeAdPos = trackParams?.optString("expose_ad_pos")

        //track离开页面
        val trackInfo = getViewTrack()
        val leaveParams = JSONObject().apply {
            put("position", "返回")
            // Milliseconds since startTime: a timer started at 10,000 with exit at 25,500 gives
            // 15,500.
            put("duration", System.currentTimeMillis() - startTime)
            putIfAbsent("expose_ad_pos", exposeAdPos)
        }
        trackInfo.trackWithFlags("click_adh5_content", leaveParams)
        // Posted before super.onPageExit, so leaving before completeRunnable runs delivers false.
        postResult(durationSatisfied)
        super.onPageExit()
    }

    /**
     * 浏览H5页面后续后是否要领取奖励
     * @param complete true:要领取奖励
     */
    private fun postResult(complete: Boolean) {
        EventBus.getInstance()
            .getChannel("key_h5_ad_result")
            .postValue(complete)
    }

    override fun getDisplayType(): String {
        return "H5兜底广告"
    }

    override fun getDisplayName(): String {
        return "adh5"
    }

    override fun initViews() {
        super.initViews()

        rootView?.findViewById<LinearLayout>(IdRes.background_layout)?.setBackgroundResource(DrawableIds.layout_background)

        rootView?.findViewById<LinearLayout>(IdRes.content_layout)?.also {
            // Margins change only when the parent uses RelativeLayout params; otherwise the layout
            // is left as is.
            val lp = it.layoutParams as? RelativeLayout.LayoutParams ?: return@also
            lp.topMargin = ViewUtils.dpFloatToPx(60f).toInt()
            lp.bottomMargin = ViewUtils.dpFloatToPx(60f).toInt()
            it.layoutParams = lp
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        com.gyf.immersionbar.ImmersionBar.with(this)
            .fullScreen(false)
            .transparentStatusBar()
            .navigationBarColorInt(Color.BLACK)
            .navigationBarDarkIcon(false)
            .statusBarDarkFont(false)
            .init()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val contentView = super.onCreateView(inflater, container, savedInstanceState)
        if (contentView != null) {
            // 设置背景色
            runCatching {
                val bgColor = requireContext().getColor(ColorRes.page_background)
                contentView.setBackgroundColor(bgColor)
            }
            // The status bar is made transparent in onCreate, so this top padding keeps content
            // from lying under it.
            val paddingTop = DimensionUtil.getStatusBarHeight()
            contentView.setPadding(contentView.paddingLeft, paddingTop, contentView.paddingRight, contentView.paddingBottom)
        }
        return contentView
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Stops onBrowseTimeReached from running after the view is gone.
        handler.removeCallbacks(completeRunnable)

    }

    override fun onResume() {
        super.onResume()

        trackParams?.also {
            val trackInfo = getViewTrack()
            // Runs on every resume, so coming back to the page sends enter_adh5_page again.
            trackInfo.trackWithFlags("enter_adh5_page", it)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A missing or negative delay becomes 0, so the timer fires on the next main-loop pass.
        delaySeconds = (arguments?.getLong("delay_time", 0L) ?: 0L).coerceAtLeast(0L)
        val trackParamsStr = arguments?.getString("track_params", "")
            ?.takeIf { it.isNotEmpty() }
        trackParams = trackParamsStr?.let {
            PvLOG.logDebug("idrama_ad_H5Ad", "onViewCreated: $it")
            // Malformed JSON yields null instead of throwing.
            runCatching { JSONObject(it) }.getOrNull()
        }

        startTimer()
    }

    private fun startTimer() {
        // Cleared so a restart needs the full delay again.
        durationSatisfied = false
        PvLOG.logDebug("idrama_ad_H5Ad", "浏览: $delaySeconds 秒后可关闭页面")
        //把当前时间赋值到此处，重置浏览时长
        startTime = System.currentTimeMillis()
        // Converts seconds to milliseconds: a delay of 5 posts after 5000 ms.
        handler.postDelayed(completeRunnable, delaySeconds * 1000)
    }

    /** 浏览时长到达 */
    private fun onBrowseTimeReached() {
        PvLOG.logDebug("idrama_ad_H5Ad", "浏览满足时长满足，可以关闭页面 ")
        //浏览满足时长了
        durationSatisfied = true

        // 需要客户端上报时上报任务完成
        runCatching {
            val arg = arguments ?: return@runCatching
            // A missing key reads as false, so no report is sent.
            val clientReport = arg.getBoolean("client_report")
            if (clientReport) {
                // Missing task strings are sent as empty values.
                val actionType = arg.getString("action_type") ?: ""
                val taskId = arg.getString("task_id") ?: ""
                val subTaskId = arg.getString("sub_task_id") ?: ""
                reportTask(actionType, taskId, subTaskId)
            }
        }
    }

    private fun reportTask(actionType: String, taskId: String, subTaskId: String) {
        // The scope is not tied to the fragment's lifecycle, so the request can outlive the page.
        CoroutineScope(Dispatchers.IO).launch {
            val url = "${getHttp().getHostPath()}/welfare/open/task/report"
            try {
                val response = getFetcher().fetch {
                    setUrl(url)
                    setPostBody(mutableMapOf(
                        "action_type" to actionType,
                        "task_id" to taskId,
                        "sub_task_id" to subTaskId,
                        "watch_time" to (System.currentTimeMillis() - startTime).toString()
                    ))
                }

                val httpResponse = withContext(Dispatchers.IO) {
                    // A status of 400 or higher is thrown and ends in the catch below as a failure
                    // toast.
                    if (response.code >= 400) {
                        throw PvHttpResponseException(response.code, "http code == ${response.code}")
                            .attachResponse(response)
                    }
                    // A null body is turned into a parse exception, which is handled the same way.
                    response.body.string
                        ?: throw PvHttpParseException(PvHttpException.CODE_PARSE_ERROR, "PvHttpResponse 解析结果为null")
                            .attachResponse(response)
                }
                val decodeResponse = ParsedResponse<String>(httpResponse, String::class.java).also { pvHttpResponse ->
                    pvHttpResponse.response = response
                }
                // Any non-zero business code shows the failure toast; success shows nothing.
                if (decodeResponse.code != 0) {
                    ToastUtil.showStringRes(StringIds.report_failed)
                }
            } catch (e: Exception) {
                // Network, HTTP and parse failures all end in this one toast.
                ToastUtil.showStringRes(StringIds.report_failed)
            }
        }
    }
}
