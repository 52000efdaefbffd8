/*
 * Reports analytics events through a third-party tracking SDK and keeps a record of which page is
 * currently shown. initTracker must run first: it picks how reports are sent, starts the SDK with
 * an endpoint chosen by a developer setting, registers properties that never change, and registers
 * a block that rebuilds per-event properties on every report. After that, track handles a few
 * internal page and JS bridge events itself and sends every other event through report.
 * onResumedPage, fromPage, fromPageType and incrementCounter are process-wide state shared by
 * these paths.
 */
package com.torbedor.read.welriria.app.shortvideo.init.track

import analytics.AnalyticsConfig
import analytics.AnalyticsTracker
import app.identity.IdentityConfig
import report.ReportResult
import report.ReportSender
import app.AppLaunchInfo
import app.InstallSourceUtil
import app.Md5Util
import app.config2.AppSettingsProvider
import app.grade.model.CommonPrefs
import app.log.AppsFlyerManager
import app.main.AppInfo
import app.net.http.attachResponse
import app.net.http.getFetcher
import account.MineProvider
import app.track.EventTracker
import app.track.PageTrack
import app.track.TrackInfo
import app.track.Trackable
import app.track.dispatchTrackEvent
import app.track.putIfAbsent
import developer.Developer
import device.DeviceInfo
import device2.Device
import device2.DeviceProvider
import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.R
import com.torbedor.read.welriria.account.api.PvIAccount
import com.torbedor.read.welriria.account.api.requireAccount
import com.torbedor.read.welriria.app.language.LanguageHelper
import com.torbedor.read.welriria.app.shortvideo.EvaApplication
import com.torbedor.read.welriria.app.shortvideo.init.PvAppInitializer
import com.torbedor.read.welriria.app.shortvideo.provider.account.PvAccount
import com.torbedor.read.welriria.net.api.PvHttpResponseException
import com.torbedor.read.welriria.net.impl.removeSpaces
import android.app.Application
import android.os.Build
import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import java.util.concurrent.atomic.AtomicLong
import kotlin.properties.Delegates
import kotlinx.coroutines.runBlocking
import org.json.JSONObject

/**
 * 神策埋点：初始化 SDK，配置上报地址，注册公共属性，并处理页面埋点事件。
 * PV - PageView (页面浏览量）：用户访问的页面总次数
 */
object PvSensorTrack : EventTracker {
    /**
     * The observer runs after each assignment, so the page being replaced becomes the source page:
     * fromPage takes its display type and fromPageType takes its display name. The first
     * assignment leaves both null because there is no previous page.
     */
    private var onResumedPage: TrackInfo? by Delegates.observable(null) { _, prev, next ->
        if (prev != null) {
            fromPage = prev.getDisplayType()
            fromPageType = prev.getDisplayName()
        }
        if (InstallSourceUtil.sourceResolved) {
            PvLOG.logDebug(
                "Drama_Track",
                "当前埋点页面：${next?.getDisplayType()}，${next?.getDisplayName()}"
            )
        }
    }

    /**
     * Written only by the onResumedPage observer, and read when filling from_page fields and when
     * answering JS page queries.
     */
    private var fromPage: String? = null
    private var fromPageType: String? = null

    /**
     * Computed once per process on first access and then reused, so all events in one run share
     * the same id. If hashing throws, the raw UUID plus timestamp string is used instead.
     */
    private val sessionIdLazy: String by lazy {
        try {
            Md5Util.md5("${UUID.randomUUID()}${System.currentTimeMillis()}")
        } catch (e: Exception) {
            "${UUID.randomUUID()}${System.currentTimeMillis()}"
        }
    }
    val sessionId: String get() = sessionIdLazy
    /**
     * Starts at 0 and is shared by buildCommonProperties and the JS sensors-data query. Each use
     * consumes one number, so the two sources never hand out the same value.
     */
    private val incrementCounter = AtomicLong()
    /**
     * Reads onResumedPage twice, so it can return null for both parts before any page has resumed.
     */
    val pageInfo: Pair<String?, String?>
        get() {
            return Pair(onResumedPage?.getDisplayType(), onResumedPage?.getDisplayName())
        }

    val pageType: String?
        get() {
            return fromPageType
        }

    /**
     * 神策服务地址：dg 值为 4 时使用测试环境地址
     */
    private fun getServerUrl(): String {
        // A dg value of 4 selects the test endpoint, and any other value selects the production
        // endpoint. The value is read again on every call.
        val buildVersionValue = Developer.create().getDg(3)
        val url = if(buildVersionValue==4){
            "https://logger-test.example/report/log-agent/sensorlog"
        }else{
            "https://logger.example/report/log-agent/sensorlog"
        }

        PvLOG.logDebug("Drama_Track", "SENSOR_SERVER_URL dgValue=$buildVersionValue url=$url")
        return url
    }

    fun initTracker(app: Application) {
        // Only when the remote switch equals "1" is the SDK's sender replaced with postHttp.
        // Otherwise the SDK sends reports through its own built-in request code.
        if (AppSettingsProvider.getInstance()?.appInitConfig?.switchConfig?.sensorTrackReportByCus == "1") {
            PvLOG.logDebug(
                "Drama_Track",
                "使用Eva网络库上报埋点"
            )
            ReportSender.sender = { url, params ->
                postHttp(
                    url = url,
                    params = params
                )
            }
        }else{
            PvLOG.logDebug(
                "Drama_Track",
                "使用SA内部网络请求上报埋点"
            )
        }
        // 1. 初始化 SDK
       AnalyticsTracker.init(
            app, AnalyticsConfig(
                serverUrl = getServerUrl(),
                enableLog = false,
                ignoredEvents = listOf( "dev_Get_Up_Lt","\$SignUp" ),
            )
        )
        PvLOG.logDebug(
            "Drama_Track",
            "当前环境 ${Developer.create().getDg(3)} 沙盒环境埋点上报地址  "+getServerUrl()
        )



        // The device and account are captured once here, and the dynamic-properties block keeps
        // using these same objects for the rest of the process.
        val deviceProvider = DeviceProvider.getDevice()
        val account=requireAccount()



        // 2. 构建启动期固定不变的 super properties，每次 report 自动携带；
        // 动态属性通过 setDynamicProperties 在每次 report 时刷新
        val superProperties = JSONObject().apply {
            putIfNotEmpty("\$project", "popovibe_android_app")
            putIfNotEmpty("\$os", "Android")
            putIfNotEmpty("\$app_id", "com.torbedor.read.welriria")
            putIfNotEmpty("app_id", AppInfo.getPlatformAppId())
            putIfNotEmpty("channel_id", "158688")
            putIfNotEmpty("brand", Build.BRAND)
            putIfNotEmpty(
                "version_code",
                "110012"
            )
            putIfNotEmpty("app_package", "com.torbedor.read.welriria")
            putIfNotEmpty("app_platform", "500888")
            // Uses the lazily created session id, so the super properties and all later reports
            // carry the same value.
            putIfNotEmpty("session_id", sessionId)
            putIfNotEmpty("mcc", DeviceProvider.getDevice().getDeviceName())
            putIfNotEmpty("mnc", DeviceProvider.getDevice().getDeviceId())
            putIfNotEmpty(
                "first_install_time",
                InstallSourceUtil.getFirstInstallTime(
                    EvaApplication.instance.baseContext
                ).toString()
            )
             // Unlike the other entries this is a Boolean, so it bypasses the empty check and the
             // space removal.
             putIfAbsent("is_publish", true)
        }

        // 2. 注册一次性 super properties —— 每次 report 自动携带
        AnalyticsTracker.registerSuperProperties(superProperties)

        // 3. 注册每次 track 都会重新计算的"动态" super properties。
        AnalyticsTracker.setDynamicProperties {
            // Runs once per reported event, so incrementCounter advances on each report.
            buildCommonProperties(
                deviceProvider,
                account
            )
        }

        // 4. 身份绑定：identify 失败时不影响初始化
        runCatching {
            // runCatching swallows any exception, so a failure to identify the user does not stop
            // tracker setup.
            AnalyticsTracker.identify( account.name)
        }
    }

    /**
     * 每次 report 时重新计算的公共属性（自增 id、登录状态、语言、时区等）。
     */
    private fun buildCommonProperties(deviceProvider: Device, account: PvIAccount): JSONObject {
        val commonProperties = JSONObject()
        // Gives each report a sequence number: the first report gets 0, the next gets 1, and so
        // on.
        commonProperties.putIfAbsent("increment_id", incrementCounter.getAndIncrement())
        commonProperties.putIfNotEmpty(
            "android_id",
            deviceProvider.getDeviceToken(true)
        )
        commonProperties.putIfNotEmpty("imei", IdentityConfig.imei1)
        commonProperties.putIfNotEmpty("imei_v2", IdentityConfig.imei2)
        commonProperties.putIfAbsent("language", Locale.getDefault().language)
        commonProperties.putIfAbsent("app_lang", LanguageHelper.getAppLocale(AppLaunchInfo.getApplication()).language)
        commonProperties.putIfAbsent("timezone", TimeZone.getDefault().id.lowercase())
        // Read from the captured account object on every report, so a login made after init is
        // picked up as long as it updates that same object.
        commonProperties.putIfAbsent("is_login", account.status == PvIAccount.PvAccountStatus.LOGIN)
        commonProperties.putIfAbsent("login_id", account.name)
        commonProperties.putIfAbsent("login_type", MineProvider.provider?.getPageSource() ?: "")
        commonProperties.putIfNotEmpty("af_id", AppsFlyerManager.getAppsFlyerUid())
        commonProperties.putIfNotEmpty("gaid", PvAccount.gaidValue())
        commonProperties.putIfAbsent("is_toufang_style", CommonPrefs.isDramaVideoEnabled(false))

        val application = AppLaunchInfo.getApplication()
        commonProperties.putIfAbsent(
            "country_code",
            LanguageHelper.getAppLocale(application).country
        )
        commonProperties.putIfAbsent("app_name", EvaApplication.instance.getString(R.string.app_name))
        return commonProperties
    }

    /**
     * Skipping an equal source keeps the observer from firing, so fromPage is not replaced by the
     * current page itself. Null and non-TrackInfo sources are ignored.
     */
    private fun updateResumedPage(source: Any?) {
        if (onResumedPage == source) {
            return
        }
        if (source is TrackInfo) {
            onResumedPage = source
        }
    }

    override fun track(
        trackable: Trackable,
        event: String,
        params: JSONObject?,
        flush: Boolean,
        isAutoPutFromInfo: Boolean
    ) {
        // These internal event names are handled here and return early, so they are never reported
        // to the SDK.
        when (event) {
            "__event_page_on_resume" -> {
                // Only PageTrack instances carry a page, so other trackables do not change the
                // current page.
                if (trackable is PageTrack) {
                    updateResumedPage(trackable.trackPage)
                }
                return
            }

            "__js_event_set_page_info" -> {
                updateResumedPage(trackable)
                return
            }

            "__js_event_get_page_info" -> {
                // JS 获取当前页面信息
                params?.let {
                    // The answer is written into the caller's own params object, which the caller
                    // then reads. A null params object means nothing is filled in.
                    params.putIfAbsent("page", fromPage)
                    params.putIfAbsent("pageType", fromPageType)
                    params.putIfAbsent("session_id", PvAppInitializer.getUniqueId())
                    params.putIfAbsent("project", "popovibe_android_app")
                    params.putIfAbsent("idfa", DeviceInfo.getDeviceToken(true))
                }
                return
            }

            "__event_page_on_resume_force" -> {
                params?.let {
                    params.putIfNotEmpty(
                        "page",
                        onResumedPage?.getDisplayType()
                    )
                    params.putIfNotEmpty(
                        "page_type",
                        onResumedPage?.getDisplayName()
                    )
                }
                return
            }

            "__js_event_get_sensors_data" -> {
                params?.let {
                    // Hands the JS side the next sequence number, which consumes it for the native
                    // reports.
                    params.putIfAbsent("incrementId", incrementCounter.getAndIncrement())
                }
                return
            }
        }

        // A null params becomes an empty object so that report can always add fields to it.
        report(trackable, event, params ?: JSONObject(), flush, isAutoPutFromInfo)

    }

    private fun report(
        info: Trackable,
        event: String,
        props: JSONObject,
        flush: Boolean,
        isAutoPutFromInfo: Boolean
    ) {
        // 无论 isAutoPutFromInfo 取值如何，都先分发事件
        info.dispatchTrackEvent(event, props)
        // These fields are added after dispatchTrackEvent has run, so the dispatch receives props
        // without from_page, from_page_type or tracking_type.
        if (isAutoPutFromInfo) {
            props.putIfNotEmpty(
                "from_page",
                fromPage
            )
            props.putIfNotEmpty("from_page_type", fromPageType)
            props.putIfNotEmpty("tracking_type", getTrackingType(event))
        }
        // Clears out blank string values just before hand-off, so the SDK never receives
        // whitespace-only strings.
        props.removeBlankValues()
        // 把最终的 JSONObject 交给 SDK 上报
        AnalyticsTracker.track(event, props)
        // Passing flush asks the SDK to send queued events right away.
        if (flush) {
            AnalyticsTracker.flush()
        }
    }

    /**
     * 值不为空时处理后写入
     */
    private fun JSONObject.putIfNotEmpty(target: String, content: String?) {
        // Null and empty values are skipped entirely, and non-empty values have their spaces
        // removed before being stored.
        if (!content.isNullOrEmpty()) {
            putIfAbsent(target, content.removeSpaces())
        }
    }

    /**
     * 移除值为空白字符串的字段
     */
    private fun JSONObject.removeBlankValues() {
        val iterator = keys()
        while (iterator.hasNext()) {
            val key = iterator.next()
            runCatching {
                // Only String values are checked, so numbers, Booleans and nested objects are
                // kept. For example, a value of "  " is removed while a value of 0 stays. Any
                // exception from a single key is swallowed and the loop goes on.
                val value = opt(key) as? String
                if (value != null && value.isBlank()) {
                    iterator.remove()
                }
            }
        }
    }

    /*
    * 通过应用网络库发送埋点请求，HTTP 状态码 >= 400 时抛出异常。
    * */
    private fun postHttp(url: String, params: Map<String, String>): ReportResult {
        // runBlocking blocks the calling SDK thread until the request finishes.
        return runBlocking {
            val response = getFetcher().fetch {
                setUrl(url)
                // Error status codes are not handled by the fetcher but by the check below. For
                // example, a 404 throws with the response attached, while a 204 returns a
                // ReportResult.
                setIgnoreCode(true)
                setIgnoreBody(true)
                setParams(params)
            }
            if (response.code >= 400) {
                throw PvHttpResponseException(response.code, "http code == ${response.code}").attachResponse(
                    response
                )
            }
            ReportResult(code = response.code, body = response.body.readBytes())
        }
    }

    /**
     * 根据事件名得出 tracking_type
     */
    private fun getTrackingType(event: String): String {
        // Branches are tested in order, so exact names win first, then the task_toufang_ prefix,
        // then the _time suffix. For example, "click_reward_time" gives "time" rather than
        // "element_click", "enter_home_page" gives "page_exposure", and "task_toufang_view_time"
        // gives "toufang".
        return when {
            event == "init_app" -> "init"                           // 应用初始化
            event == "task_connection_getorderid" -> "con"         // 连接获取订单号任务
            event == "pop_window" -> "popwindow"                   // 弹窗展示
            event == "click_window" -> "clickwindow"              // 点击弹窗
            event.startsWith("task_toufang_") -> "toufang"         // 投放相关任务（前缀匹配）
            event.endsWith("_time") -> "time"                     // 时长
            event.startsWith("click_") && event.endsWith("_content")-> "element_click"      // 元素点击
            event.startsWith("get_") && event.endsWith("_content") -> "element_exposure"   // 元素曝光
            event.startsWith("enter_") && event.endsWith("_page")-> "page_exposure"       // 页面曝光
            else -> "other"                                         // 其他事件
        }
    }
}
