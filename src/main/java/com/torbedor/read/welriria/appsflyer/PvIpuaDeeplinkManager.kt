/*
 * Decides whether to open content from two server lookups, an IP/UA startup-info request and a
 * clip-code lookup, each time the app comes to the foreground. Each foreground pass captures the
 * current CountDownLatch of four, and every countdown goes through latchCountDown, one of them
 * from the IP/UA request. A coroutine waits up to 10 seconds on that latch before acting on the
 * stored IP/UA data. Going to the background swaps in a fresh latch, so coroutines still holding
 * the old one see the mismatch and drop their results. Clip-code data is submitted only once the
 * captured latch is at zero, by whichever of the two paths finds it there with data stored.
 */
package com.torbedor.read.welriria.appsflyer

import app.ForegroundMonitor
import app.InstallSourceUtil
import app.grade.model.CommonPrefs
import app.log.ClipboardDeeplinkManager
import app.log.DeepLinkHandler
import app.log.IpuaData
import app.net.http.ParsedResponse
import app.net.http.HttpRequestBuilder
import app.net.http.attachResponse
import app.net.http.getFetcher
import app.net.http.getHttp
import com.google.gson.JsonObject
import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.account.api.awaitWithTimeoutOrNull
import com.torbedor.read.welriria.account.api.requireAccount
import com.torbedor.read.welriria.net.api.PvHttpException
import com.torbedor.read.welriria.net.api.PvHttpParseException
import com.torbedor.read.welriria.net.api.PvHttpResponseException
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object PvIpuaDeeplinkManager {
    private const val TAG = "TF_IpuaDeeplinkManager"
    private val supportedStartupTypes = listOf("cloud_clipboard", "natural_user_insertion", "recommend_short_plays")
    private const val SP_DEAL_TIME = "key_deal_with_deeplink_time"
    private var deepLinkHandler: DeepLinkHandler? = null
    private var ipuaDataCallback: IpuaDataCallback? = null
    private var fbDirectTriggered: Boolean = false
    /**
     * Replaced rather than reset on each background, so comparing a captured instance with this
     * field by identity tells a stale coroutine from the current foreground pass.
     */
    private var latch: CountDownLatch = CountDownLatch(4)
    private var otherDeeplinkJob: Job? = null
    /**
     * Guards only startRequestsOnce; later foreground events call launchRequests directly through
     * the listener.
     */
    private var requestsStarted = false
    private var deeplinkEnabled = true
    /** IP/UA 数据 */
    private var ipuaData: IpuaData? = null
    /** clipboard的code */
    private var clipCodeData: IpuaData? = null

    fun recordDealTime() {
        saveDealDeeplinkTime(System.currentTimeMillis())
    }

    fun getIpuaJson(): JsonObject? {
        return ipuaData?.ixdaTra
    }

    fun isIpuaFirstOpen(): Boolean {
        // False when no IP/UA data is stored, because a null attributionEnabled never equals 1.
        return ipuaData?.attributionEnabled == 1
    }

    fun saveDealDeeplinkTime(value: Long) {
        CommonPrefs.putLongPref(SP_DEAL_TIME, value)
    }

    /**
     * Returns 0 when nothing was stored, so the age check in awaitIpuaDeeplink then passes for any
     * non-negative clientTime.
     */
    fun getLastDealDeeplinkTime(): Long {
        return CommonPrefs.getLongPref(SP_DEAL_TIME, 0L)
    }

    fun register(deepLinkHandler: DeepLinkHandler, onIpuaDataReady: IpuaDataCallback) {
        this.deepLinkHandler = deepLinkHandler
        ipuaDataCallback = onIpuaDataReady
        val foregroundMonitor = ForegroundMonitor.getInstance()
        foregroundMonitor.addListener(object : ForegroundMonitor.ForegroundListener {
            override fun onForeground() {
                PvLOG.logDebug(TAG, "onForeground")
                launchRequests()
            }

            override fun onBackground() {
                PvLOG.logDebug(TAG, "onBackground latchCountDown reset")
                // The new latch makes every captured latch stale, so pending requests and waits
                // from the old pass discard their results instead of acting on them.
                latch = CountDownLatch(4)
                otherDeeplinkJob?.cancel()
                otherDeeplinkJob = null
                fbDirectTriggered = false
                deeplinkEnabled = false
                ipuaData = null
                clipCodeData = null
                ClipboardDeeplinkManager.setClipboardFirstTrigger(true)
            }
        })
    }

    /**
     * 处理ip/ua数据拉起开剧，内部做边界校验
     */
    private suspend fun awaitIpuaDeeplink(checkLatch: CountDownLatch) {
        kotlin.runCatching {
            // The wait ends when the count hits zero or after 10 seconds; a timeout is not handled
            // differently and interruption is swallowed, so the checks below still run.
            checkLatch.await(10, TimeUnit.SECONDS)
        }
        // A background during the wait replaced the latch, so this data belongs to an abandoned
        // pass.
        if (checkLatch != latch) {
            PvLOG.logError(TAG, "await 锁失效")
            return
        }
        val ipuaData = ipuaData
        PvLOG.logDebug(TAG, "IP/UA 数据：$ipuaData")
        if (ipuaData == null) {
            PvLOG.logError(TAG, "未返回IP/UA剧")
            return
        }
        // Only the three listed startup types are acted on; anything else, including null or
        // empty, ends here.
        if (ipuaData.startupType.isNullOrEmpty() || !supportedStartupTypes.contains(ipuaData.startupType)) {
            PvLOG.logError(TAG, "startupType[${ipuaData.startupType}] 不支持")
            return
        }
        withContext(Dispatchers.Main) {
            delay(100)
            // Skips data older than the last handled deep link: a stored time of 2000 with
            // clientTime 1500 is rejected, and a null clientTime counts as 0, so it is rejected
            // whenever a positive time was recorded.
            if (getLastDealDeeplinkTime() > (ipuaData.clientTime ?: 0L)) {
                PvLOG.logError(TAG, "上次开剧开剧时间：${getLastDealDeeplinkTime()}，大于IP/UA剧时间：${ipuaData.clientTime}，不能开剧")
                return@withContext
            }
            if (!ForegroundMonitor.getInstance().isForeground()) {
                PvLOG.logError(TAG, "应用在后台，不能开剧")
                return@withContext
            }
            // This type only reports the data to the handler; the other supported types open a
            // deep link built from the clipboard value.
            if (ipuaData.startupType == "recommend_short_plays") {
                deepLinkHandler?.reportIpuaData(ipuaData)
            } else {
                deepLinkHandler?.openDeepLink(ipuaData.clipboard ?: "", ipuaData.startupType)
            }
        }
    }

    /**
     * 拉取并处理数据，内部做边界校验
     */
    private fun requestIpuaData(checkLatch: CountDownLatch) {
        GlobalScope.launch(Dispatchers.IO) {
            val data =
                suspendRequestIpuaData()?.takeIf { checkLatch == latch && it.isClientTimeExpired() && ForegroundMonitor.getInstance().isForeground() }
            // latchCountDown always acts on the current field, so returning here stops a stale
            // request from counting down the newer pass's latch.
            if (checkLatch != latch) return@launch
            ipuaData = data
            // Counts down even when data is null, so a failed or filtered request still lets the
            // waiting coroutine proceed.
            latchCountDown("获取ip/ua ${data?.startupType}")
            data?.ixdaTra?.let {
                ipuaDataCallback?.onIpuaData(it, "IP/UA")
            }
        }
    }

    /**
     * 请求IP信息
     */
    private suspend fun suspendRequestIpuaData(): IpuaData? {
        kotlin.runCatching {
            // Waits for the account with a 5000 timeout; a failure or timeout is ignored and the
            // request goes ahead.
            requireAccount().awaitWithTimeoutOrNull(5000)
        }
        return kotlin.runCatching {
            val url = "${getHttp().getHostPath()}/shorts/open/drama/startup_info"
            val response = getFetcher().fetch {
                setUrl(url)
                addClientTime(this)
            }
            val json = withContext(Dispatchers.IO) {
                // Any thrown error here, as well as parse failures, becomes null through getOrNull
                // below.
                if (response.code >= 400) {
                    throw PvHttpResponseException(response.code, "http code == ${response.code}").attachResponse(response)
                }
                response.body.string
                    ?: throw PvHttpParseException(PvHttpException.CODE_PARSE_ERROR, "PvHttpResponse 解析结果为null").attachResponse(response)
            }
            val parsed = ParsedResponse<IpuaData>(json, IpuaData::class.java)
            parsed.response = response
            parsed.getBodyOrThrow()
        }.getOrNull()
    }

    private fun addClientTime(builder: HttpRequestBuilder) {
        // Sends the current epoch milliseconds as client_time with the startup-info request.
        builder.setParams(mutableMapOf("client_time" to "${System.currentTimeMillis()}"))
    }

    fun requestClipCodeData(clipCode: String) {
        GlobalScope.launch(Dispatchers.IO) {
            // Captured before the request so that a background during the call invalidates the
            // result.
            val checkLatch = latch
            kotlin.runCatching {
                requireAccount().awaitWithTimeoutOrNull(5000)
            }
            val clipData = kotlin.runCatching {
                val url = "${getHttp().getHostPath()}/shorts/open/search/ixdatra/code"
                val response = getFetcher().fetch {
                    setUrl(url)
                    setParams(mutableMapOf("code" to clipCode))
                }
                val json = withContext(Dispatchers.IO) {
                    if (response.code >= 400) {
                        throw PvHttpResponseException(response.code, "http code == ${response.code}").attachResponse(response)
                    }
                    response.body.string
                        ?: throw PvHttpParseException(PvHttpException.CODE_PARSE_ERROR, "PvHttpResponse 解析结果为null").attachResponse(response)
                }
                val parsed = ParsedResponse<IpuaData>(json, IpuaData::class.java)
                parsed.response = response
                PvLOG.logDebug(TAG, "clip-code 请求结果：${parsed.origin}")
                parsed.getBodyOrThrow()
            }.getOrNull()?.takeIf { checkLatch == latch && ForegroundMonitor.getInstance().isForeground() }

            // Data is stored and reported only when ixdaTra is present; otherwise clipCodeData
            // stays as it was.
            clipData?.ixdaTra?.let {
                ipuaDataCallback?.onIpuaData(it, "clip-code")
                clipCodeData = clipData
            }
            // Runs even with nothing stored; the method then ends at its null check, or earlier if
            // the latch is not yet at zero.
            dealClipCodeOpenVideo(checkLatch, "code请求完成")

        }
    }

    private fun launchRequests() {
        // Captured once, so the wait, the clip-code attempt and the IP/UA request all share the
        // same pass.
        val count = latch
        // Kept so that onBackground can cancel the pending wait.
        otherDeeplinkJob = GlobalScope.launch(Dispatchers.Default) {
            awaitIpuaDeeplink(count)
            dealClipCodeOpenVideo(count, "IP/UA 执行完毕")
        }
        requestIpuaData(count)
    }

    fun startRequestsOnce() {
        if (!requestsStarted) {
            requestsStarted = true
            launchRequests()
        }
    }

    /**
     * 处理code剧边界校验
     */
    private suspend fun dealClipCodeOpenVideo(checkLatch: CountDownLatch, from: String) {
        if (InstallSourceUtil.sourceResolved) {
            PvLOG.logError(TAG, "$from 准备执行code开剧")
        }
        if (checkLatch != latch) {
            if (InstallSourceUtil.sourceResolved) {
                PvLOG.logError(TAG, "await 锁失效，不再尝试执行code开剧")
            }
            return
        }
        // Requires the latch at zero: if the IP/UA wait timed out at count 1, this returns, and a
        // later call succeeds only if the remaining countdowns have arrived by then.
        if (checkLatch.count != 0L) {
            if (InstallSourceUtil.sourceResolved) {
                PvLOG.logError(TAG, "ip/ua开剧流程尚未结束，不执行code开剧")
            }
            return
        }
        withContext(Dispatchers.Main) {
            delay(100)
            if (!ForegroundMonitor.getInstance().isForeground()) {
                PvLOG.logError(TAG, "应用在后台，不再尝试执行code开剧")
                return@withContext
            }
            // Copied and cleared before submitting, so a stored clip-code result is submitted at
            // most once even though both paths call this method.
            val clipData = clipCodeData?.copy()
            clipCodeData = null
            PvLOG.logDebug(TAG, "clip-code 数据：$clipData")
            if (clipData == null) {
                PvLOG.logError(TAG, "clipData 为null，不再尝试执行code开剧")
                return@withContext
            }
            deepLinkHandler?.submitIpuaData(clipData)
        }
    }

    fun latchCountDown(reason: String) {

        // Only this exact reason string marks the FB path as triggered, which stops the timed
        // fallback below from firing.
        if (reason == "FB直投触发") {
            fbDirectTriggered = true
        }
        val countClone = latch
        // The count is read before counting down; at zero the call only logs and returns.
        val i = countClone.count.apply {
            PvLOG.logDebug(TAG, "latchCountDown count:$this，reason:$reason")
            if (this == 0L) {
                return
            }
        }
        countClone.countDown()
        // FB未直投触发时，1秒后忽略FB继续计数
        if (i == 2L && !fbDirectTriggered) {
            // Example: a count of 2 read above becomes 1 after countDown; 1000 later, if the latch
            // is unchanged and the flag is still unset, this extra call takes it to 0.
            GlobalScope.launch(Dispatchers.Default) {
                delay(1000)
                if (!fbDirectTriggered && countClone == latch) {
                    latchCountDown("FB 忽略")
                }
            }
        }
    }

    /**
     * Receives the ixdaTra object with a scene label, "IP/UA" or "clip-code", depending on which
     * request produced it.
     */
    fun interface IpuaDataCallback {
        fun onIpuaData(data: JsonObject, sceneType: String)
    }
}
