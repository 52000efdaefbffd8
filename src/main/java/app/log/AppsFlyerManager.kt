/*
 * Receives AppsFlyer attribution and deep link callbacks and turns them into one open action on a
 * DeepLinkHandler, which init stores before any callback can arrive. Two callbacks can carry the
 * same deferred link: the conversion listener reads deep_link_value or a campaign-derived video
 * id, while onDeepLinking reads the unified deep link result. The shared deferredProcessed flag
 * lets whichever path opens first mark it, so the other path skips once and clears the flag.
 * firstDeepLink makes the first callback of each foreground period count down the
 * PvIpuaDeeplinkManager latch, and going to background rearms it.
 */
package app.log

import android.content.Intent
import app.AppLaunchInfo
import app.ForegroundMonitor
import app.net.http.findHttp
import app.grade.model.CommonPrefs
import com.appsflyer.AppsFlyerConversionListener
import com.appsflyer.AppsFlyerLib
import com.appsflyer.attribution.AppsFlyerRequestListener
import com.appsflyer.deeplink.DeepLinkListener
import com.appsflyer.deeplink.DeepLinkResult
import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.appsflyer.PvIpuaDeeplinkManager
import unnamed.PvAFAttributionResult
import unnamed.PvOnAFDeepLinkParseResult
import unnamed.AFOnDeepLinkEvent
import unnamed.PvDeepLinkStartEvent

/**
 * appsflyer 管理
 */
object AppsFlyerManager {

    private const val TAG = "TF_AppsFlyerManager"

    private lateinit var deepLinkHandler: DeepLinkHandler
    /**
     * One-shot marker shared by both callback paths: set true when a link or campaign video is
     * opened, and reset to false by the next path that would open a deferred link, so the same
     * install link is not opened twice.
     */
    private var deferredProcessed = false
    /**
     * True until the first deep link or conversion callback of the current foreground period;
     * onBackground sets it back to true.
     */
    private var firstDeepLink = true

    // DeepLink Listener
    private val deepLinkListener = DeepLinkListener { result ->
        onDeepLinking(result)
    }

    // AppsFlyer Installed Info Listener
    private val conversionListener = object : AppsFlyerConversionListener {
        override fun onAppOpenAttribution(attributionData: MutableMap<String, String>?) {
            PvLOG.logDebug(TAG, "onAppOpenAttribution: $attributionData")
        }

        override fun onAttributionFailure(errorMessage: String?) {
            PvLOG.logDebug(TAG, "onAttributionFailure: $errorMessage")
        }

        override fun onConversionDataFail(errorMessage: String?) {
            PvLOG.logDebug(TAG, "onConversionDataFail: $errorMessage")
        }

        override fun onConversionDataSuccess(conversionDataMap: MutableMap<String, Any>?) {
            PvLOG.logDebug(TAG, "onConversionDataSuccess: $conversionDataMap")
            // The latch counts down even when the map is null or the install is organic, so any
            // conversion result releases a waiting caller.
            if (firstDeepLink) {
                PvIpuaDeeplinkManager.latchCountDown("AF Conversion 触发")
                firstDeepLink = false
            }
            if (conversionDataMap == null) return
            try {
                // 归因接口
                if (isFirstLaunch(conversionDataMap) && isNonOrganic(conversionDataMap)) {
                    PvAFAttributionResult(conversionDataMap.toString()).report()
                    // 已走 appsflyer 归因流程
                    CommonPrefs.setDramaVideoOpen(true)
                    // onDeepLinking already opened a link, so this path clears the flag and stops.
                    if (deferredProcessed) {
                        deferredProcessed = false
                        return
                    }
                    val deepLinkValue = readDeepLinkValue(conversionDataMap)
                    if (!deepLinkValue.isNullOrEmpty()) {
                        PvLOG.logDebug(TAG, "onConversionDataSuccess: 开始处理：$deepLinkValue")
                        deferredProcessed = true
                        deepLinkHandler.openDeepLink(
                            deepLink = deepLinkValue,
                            position = "appsflyer_gcd"
                        )
                    } else {
                        // With no deep_link_value, the campaign name is the fallback source of a
                        // video id.
                        PvLOG.logDebug(TAG, "onConversionDataSuccess: 无法解析deepLink, 尝试从Campaign中解析bookid")
                        val videoId = extractCampaignVideoId(conversionDataMap)
                        PvLOG.logDebug(TAG, "Campaign中解析出来的videoId = $videoId")
                        videoId?.let {
                            if (it.isNotEmpty()) {
                                openBookByCampaign(it)
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                PvLOG.logErrorWithThrowable(TAG, "onConversionDataSuccess: 解析崩溃", e)
            }
        }
    }

    // AppsFlyer Sent Listener
    private val requestListener = object : AppsFlyerRequestListener {

        override fun onError(errorCode: Int, errorDesc: String) {
            PvLOG.logDebug(TAG, "AppsFlyerRequestListener onError: $errorCode, $errorDesc")
        }

        override fun onSuccess() {
            PvLOG.logDebug(TAG, "AppsFlyerRequestListener onSuccess, AppsFlyer发送归因数据成功！")
        }

    }

    /**
     * Stores the handler first because the listeners registered below call it.
     * setMinTimeBetweenSessions(0) lets every launch count as a session, and
     * waitForCustomerUserId(true) holds the SDK's launch reporting until setCustomerId supplies an
     * id.
     */
    fun init(devKey: String, logEnable: Boolean, deepLinkHandler: DeepLinkHandler) {
        PvLOG.logDebug(TAG, "PvAppsFlyerManager init: devKey = $devKey, logEnable = $logEnable")
        AppsFlyerManager.deepLinkHandler = deepLinkHandler
        val application = AppLaunchInfo.application
        AppsFlyerLib.getInstance().let { appsFlyer ->
            appsFlyer.setDebugLog(logEnable)
            appsFlyer.setMinTimeBetweenSessions(0)
            appsFlyer.subscribeForDeepLink(deepLinkListener)
            appsFlyer.init(devKey, conversionListener, application)
            appsFlyer.waitForCustomerUserId(true)
            appsFlyer.start(application, devKey, requestListener)
            // A failure here is only logged and does not stop the rest of init.
            try {
                val http = findHttp()
                http?.reset()
            } catch (e: Exception) {
                PvLOG.logErrorWithThrowable(TAG, "AF notifyUrlParams Exception", e)
            }
            PvLOG.logDebug(TAG, "PvAppsFlyerManager start, AppsFlyer ID = ${appsFlyer.getAppsFlyerUID(application)}")

            // 回到前台时重新触发 deep link 处理
            try {
                // Each return to foreground asks the SDK to resolve deep links again with an empty
                // Intent; going to background rearms firstDeepLink so that result counts down the
                // latch again. Registration errors are ignored.
                ForegroundMonitor.getInstance().addListener(object :
                    ForegroundMonitor.ForegroundListener {
                    override fun onForeground() {
                        PvLOG.logDebug(TAG, "onForeground:performOnDeepLinking")
                        AppsFlyerLib.getInstance().performOnDeepLinking(Intent(), AppLaunchInfo.application)
                    }

                    override fun onBackground() {
                        firstDeepLink = true
                    }
                })
            } catch (t: Throwable) {
            }
        }
    }

    /**
     * Passes the id and logs a session through the SDK, which ends the wait set by
     * waitForCustomerUserId(true) in init.
     */
    fun setCustomerId(customUserId: String) {
        PvLOG.logDebug(TAG, "PvAppsFlyerManager setCustomerIdAndLogSession: $customUserId")
        AppsFlyerLib.getInstance()
            .setCustomerIdAndLogSession(customUserId, AppLaunchInfo.application)
    }

    @JvmStatic
    fun getAppsFlyerUid(): String? {
        return AppsFlyerLib.getInstance().getAppsFlyerUID(AppLaunchInfo.application)
    }

    /**
     * Reports an event, counts down the latch on the first callback, then opens deepLinkValue with
     * position appsflyer_udl. Each outcome that opens nothing (status not FOUND, null link, empty
     * value, exception) reports its reason through PvOnAFDeepLinkParseResult.
     */
    private fun onDeepLinking(deepLinkResult: DeepLinkResult) {
        PvLOG.logDebug(TAG, "onDeepLinking: $deepLinkResult")
        AFOnDeepLinkEvent().report()
        if (firstDeepLink) {
            PvIpuaDeeplinkManager.latchCountDown("AF DeepLink 触发")
            firstDeepLink = false
        }
        if (deepLinkResult.status == DeepLinkResult.Status.FOUND) {
            try {
                val deepLink = deepLinkResult.deepLink
                if (deepLink != null) {
                    // Only a deferred link is skipped after the conversion path handled one; a
                    // non-deferred link still opens when the flag is set, and leaves it set.
                    if (deferredProcessed && deepLink.isDeferred == true) {
                        PvLOG.logDebug(TAG, "onDeepLinking: deeplink.isDeferred and hasDeferredDeepLinkProcessed")
                        deferredProcessed = false
                        PvOnAFDeepLinkParseResult("deferred processed").report()
                        return
                    }
                    val deepLinkValue = deepLink.deepLinkValue
                    if (!deepLinkValue.isNullOrEmpty()) {
                        // Marks the link as handled so the conversion callback for the same
                        // install returns early.
                        deferredProcessed = true
                        PvLOG.logDebug(TAG, "onDeepLinking: 开始处理：$deepLinkValue")
                        PvOnAFDeepLinkParseResult("ok", deepLinkValue).report()
                        deepLinkHandler.openDeepLink(deepLinkValue, "appsflyer_udl")
                    } else {
                        PvOnAFDeepLinkParseResult("deepLinkValue null or empty",
                            deepLink.toString()).report()
                        PvDeepLinkStartEvent("appsflyer_udl_empty", "")
                            .report(true)
                        PvLOG.logDebug(TAG, "onDeepLinking: deeplink.deepLinkValue is null")
                    }
                } else {
                    PvOnAFDeepLinkParseResult("deeplink null").report()
                    PvLOG.logDebug(TAG, "onDeepLinking: deepLinkResult.deepLink is null")
                }
            } catch (e: Exception) {
                PvOnAFDeepLinkParseResult("deeplink exception").report()
                PvLOG.logErrorWithThrowable(TAG, "onDeepLinking: parse Deep link err", e)
            }
        } else {
            PvOnAFDeepLinkParseResult("status not found").report()
            PvLOG.logDebug(TAG, "onDeepLinking: Deep link not found")
        }
    }

    /**
     * 获取deeplink
     */
    private fun readDeepLinkValue(conversionDataMap: MutableMap<String, Any>): String? {
        return getConversionValue(conversionDataMap, "deep_link_value")
    }

    private fun getConversionValue(
        conversionDataMap: MutableMap<String, Any>,
        key: String
    ): String? {
        return conversionDataMap[key]?.toString()
    }

    /**
     * campaign 以 - 分隔，第5段为短剧id，非数字时返回 null
     */
    private fun parseVideoIdFromCampaign(campaign: String): String? {
        // Splits on '-' and takes the fifth part; toLong only checks that it is numeric, and its
        // result is dropped. 'x-y-z-w-12345' gives '12345'; 'x-y-z-w-abc' makes toLong throw, so
        // runCatching gives null; fewer than five parts throws on the index and also gives null; a
        // blank fifth part skips the check and returns an empty string, which
        // onConversionDataSuccess ignores.
        return runCatching {
            val parts = campaign.split("-")
            val videoId = parts[4].trim()
            if (videoId.isNotBlank()) videoId.toLong()
            videoId
        }.getOrNull()
    }

    /**
     * 是否为首次安装启动
     */
    private fun isFirstLaunch(conversionDataMap: MutableMap<String, Any>): Boolean {
        // The value is compared through toString, so the string 'true' or a Boolean true both
        // match; a missing key gives null and false.
        return getConversionValue(conversionDataMap, "is_first_launch") == "true"
    }

    private fun isNonOrganic(conversionDataMap: MutableMap<String, Any>): Boolean {
        // Only the exact string Non-organic matches; Organic or a missing key counts as organic.
        return getConversionValue(conversionDataMap, "af_status") == "Non-organic"
    }

    /**
     * 从campaign解析videoId
     */
    private fun extractCampaignVideoId(conversionDataMap: MutableMap<String, Any>): String? {
        getConversionValue(conversionDataMap, "campaign")?.let {
            if (it.isNotEmpty()) {
                val videoId = parseVideoIdFromCampaign(it)
                return videoId
            }
        }
        return null
    }

    /**
     * 用campaign的videoId打开短剧
     */
    private fun openBookByCampaign(videoId: String) {
        PvLOG.logDebug(TAG, "tryOpenBookByCampaign，准备兜底开剧videoId = $videoId， position = af_gcd_backup")
        // 根据campaign兜底逻辑
        deferredProcessed = true
        deepLinkHandler.openVideo(videoId, "af_gcd_backup")
    }

}
