/*
 * Fetches the Play install referrer once per install and reports it to PvInstallReferrerTrace,
 * with CommonPrefs as the only shared state. onInit checks KEY_FETCHED: if it is set, the cached
 * values are replayed to the trace unless KEY_TECH_TRACE_REPORTED is already true; otherwise an
 * InstallReferrerClient connects and ReferrerStateListener caches and reports the result. Failure
 * responses report a reason but leave KEY_FETCHED false, so the next launch connects again. Every
 * response branch the listener handles ends the connection.
 */
package app.installreferrer

import android.app.Application
import app.grade.model.CommonPrefs
import app.talrevex.PvInstallReferrerTrace
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import com.android.installreferrer.api.ReferrerDetails
import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.app.shortvideo.init.BaseInitializer

/**
 * Google Play Install Referrer 采集
 *
 * 首装后一次性读取 referrer + 点击时间戳 + 安装版本等信息并缓存，
 * 上报到技术埋点。
 */
object InstallReferrerTracker : BaseInitializer() {

    private const val LOG_TAG = "PvInstallReferrer"

    /**
     * Keys in CommonPrefs. KEY_FETCHED gates the referrer connection and KEY_TECH_TRACE_REPORTED
     * gates the report, so the two flags can differ when a report fails after caching.
     */
    private const val KEY_FETCHED = "key_install_referrer_fetched"
    private const val KEY_RAW = "key_install_referrer_raw"
    private const val KEY_CLICK_TS = "key_install_referrer_click_ts"
    private const val KEY_INSTALL_TS = "key_install_referrer_install_ts"
    private const val KEY_INSTALL_VERSION = "key_install_referrer_install_version"
    private const val KEY_INSTANT = "key_install_referrer_google_play_instant"
    private const val KEY_FETCH_TIME = "key_install_referrer_fetch_time"
    private const val KEY_TECH_TRACE_REPORTED = "key_install_referrer_tech_trace_reported"

    override fun onInit(app: Application, applicationOnCreateTime: Long) {
        // On the cached path the saved values are replayed only if no report has completed yet,
        // and the debug line is logged whether or not a report was sent.
        if (CommonPrefs.getBooleanPref(KEY_FETCHED, false)) {
            reportSavedReferrer(app)
            PvLOG.logDebug(LOG_TAG, "Install Referrer 已缓存，跳过重复读取: ${getDebugInfo()}")
            return
        }

        val referrerClient = InstallReferrerClient.newBuilder(app.applicationContext).build()
        referrerClient.startConnection(ReferrerStateListener(referrerClient, app))
    }

    /**
     * A missing raw referrer and a stored null both read as an empty string.
     */
    fun getRawReferrer(): String = CommonPrefs.getStringPref(KEY_RAW, "") ?: ""

    /**
     * Builds a one-line log summary from the cached values; missing entries show their defaults (0
     * for timestamps, false for instant). fetchedAt is in milliseconds, while the two timestamps
     * are in seconds.
     */
    fun getDebugInfo(): String {
        return "raw=${getRawReferrer()}" +
            ", clickTs=${CommonPrefs.getLongPref(KEY_CLICK_TS, 0L)}" +
            ", installTs=${CommonPrefs.getLongPref(KEY_INSTALL_TS, 0L)}" +
            ", installVersion=${CommonPrefs.getStringPref(KEY_INSTALL_VERSION, "")}" +
            ", instant=${CommonPrefs.getBooleanPref(KEY_INSTANT, false)}" +
            ", fetchedAt=${CommonPrefs.getLongPref(KEY_FETCH_TIME, 0L)}"
    }

    private fun reportSavedReferrer(context: Application) {
        if (CommonPrefs.getBooleanPref(KEY_TECH_TRACE_REPORTED, false)) return

        // Unlike in getDebugInfo, the install version defaults to null here, so an absent value
        // reaches the trace as null rather than empty.
        reportReferrer(
            context = context,
            rawReferrer = getRawReferrer(),
            clickTimestampSeconds = CommonPrefs.getLongPref(KEY_CLICK_TS, 0L),
            installBeginTimestampSeconds = CommonPrefs.getLongPref(KEY_INSTALL_TS, 0L),
            installVersion = CommonPrefs.getStringPref(KEY_INSTALL_VERSION, null),
            googlePlayInstantParam = CommonPrefs.getBooleanPref(KEY_INSTANT, false)
        )
    }

    private fun reportReferrer(
        context: Application,
        rawReferrer: String,
        clickTimestampSeconds: Long,
        installBeginTimestampSeconds: Long,
        installVersion: String?,
        googlePlayInstantParam: Boolean
    ) {
        PvInstallReferrerTrace.reportSuccess(
            context = context,
            rawReferrer = rawReferrer,
            clickTs = clickTimestampSeconds,
            installTs = installBeginTimestampSeconds,
            installVersion = installVersion,
            googlePlayInstant = googlePlayInstantParam
        )
        // Set only after reportSuccess returns without throwing; if it throws, the flag stays
        // false and the cached path tries the report again on a later launch.
        CommonPrefs.putBooleanPref(KEY_TECH_TRACE_REPORTED, true)
    }

    private class ReferrerStateListener(
        private val referrerClient: InstallReferrerClient,
        private val application: Application
    ) : InstallReferrerStateListener {

        override fun onInstallReferrerSetupFinished(responseCode: Int) {
            when (responseCode) {
                InstallReferrerClient.InstallReferrerResponse.OK -> {
                    try {
                        // Reading installReferrer can throw; the catch turns any Throwable into an
                        // EXCEPTION failure report rather than letting it escape the callback.
                        val response: ReferrerDetails = referrerClient.installReferrer
                        val rawReferrer = response.installReferrer ?: ""

                        // Every value is cached before reporting, with KEY_FETCHED written last,
                        // so an exception in any earlier put leaves the install unfetched and it
                        // reconnects next launch.
                        CommonPrefs.putStringPref(KEY_RAW, rawReferrer)
                        CommonPrefs.putLongPref(KEY_CLICK_TS, response.referrerClickTimestampSeconds)
                        CommonPrefs.putLongPref(KEY_INSTALL_TS, response.installBeginTimestampSeconds)
                        CommonPrefs.putStringPref(KEY_INSTALL_VERSION, response.installVersion)
                        CommonPrefs.putBooleanPref(KEY_INSTANT, response.googlePlayInstantParam)
                        CommonPrefs.putLongPref(KEY_FETCH_TIME, System.currentTimeMillis())
                        CommonPrefs.putBooleanPref(KEY_FETCHED, true)

                        // If this report throws, KEY_FETCHED is already true, so the catch records
                        // an EXCEPTION failure and later launches replay the cache instead of
                        // reconnecting.
                        reportReferrer(
                            context = application,
                            rawReferrer = rawReferrer,
                            clickTimestampSeconds = response.referrerClickTimestampSeconds,
                            installBeginTimestampSeconds = response.installBeginTimestampSeconds,
                            installVersion = response.installVersion,
                            googlePlayInstantParam = response.googlePlayInstantParam
                        )

                        PvLOG.logDebug(LOG_TAG, "Install Referrer 读取成功: ${getDebugInfo()}")
                    } catch (t: Throwable) {
                        PvLOG.logErrorWithThrowable(LOG_TAG, "Install Referrer 读取失败", t)
                        PvInstallReferrerTrace.reportFailure(
                            application,
                            "EXCEPTION",
                            t.message
                        )
                    }
                    // Runs after either outcome of the try block, so the client is released once
                    // the result is handled.
                    referrerClient.endConnection()
                }

                InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED -> {
                    PvLOG.logWarn(LOG_TAG, "Install Referrer 不支持当前环境")
                    PvInstallReferrerTrace.reportFailure(
                        application,
                        "FEATURE_NOT_SUPPORTED",
                        "Install Referrer not supported"
                    )
                    referrerClient.endConnection()
                }

                InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE -> {
                    PvLOG.logWarn(LOG_TAG, "Install Referrer 服务当前不可用")
                    PvInstallReferrerTrace.reportFailure(
                        application,
                        "SERVICE_UNAVAILABLE",
                        "Install Referrer service unavailable"
                    )
                    referrerClient.endConnection()
                }

                InstallReferrerClient.InstallReferrerResponse.DEVELOPER_ERROR -> {
                    PvLOG.logWarn(LOG_TAG, "Install Referrer 接入参数异常")
                    PvInstallReferrerTrace.reportFailure(
                        application,
                        "DEVELOPER_ERROR",
                        "Install Referrer developer error"
                    )
                    referrerClient.endConnection()
                }

                -1 -> {
                    // The -1 result is reported under the SERVICE_DISCONNECTED label. Like the
                    // other failure branches it leaves KEY_FETCHED unset, so the retry happens
                    // through onInit on the next launch.
                    PvLOG.logWarn(LOG_TAG, "Install Referrer 服务断开，本次启动稍后重试")
                    PvInstallReferrerTrace.reportFailure(
                        application,
                        "SERVICE_DISCONNECTED",
                        "Install Referrer service disconnected"
                    )
                    // 服务断开：释放连接，下次启动重试
                    referrerClient.endConnection()
                }
            }
        }

        /**
         * A disconnect after setup only logs and ends the connection; it sends no failure report
         * and leaves the cache flags as they were.
         */
        override fun onInstallReferrerServiceDisconnected() {
            PvLOG.logWarn(LOG_TAG, "Install Referrer 服务连接断开")
            referrerClient.endConnection()
        }
    }
}
