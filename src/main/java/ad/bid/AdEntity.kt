/*
 * Holds the state of one ad request in a bidding flow. Subclasses supply loadAd and showAd, and
 * the load result goes into response, whose AdPriceInfo carries success, error and eCPM data.
 * markLoaded must be called after a load, because isLoaded, isAdValid and needsReload read the
 * idle flag and loadTime that it sets. buildReportJson merges the AdIdentity fields, the request
 * option, the counters and the response into one flat report object.
 */
package ad.bid

import adconfig.AdConfig2
import ad.report.ExposeIds
import ad.report.putIfNotEmpty
import ad.report.putIfNotNull
import adrequest.AdRequestOption
import android.app.Activity
import android.content.Context
import android.os.Bundle
import app.DateUtil
import app.InstallSourceUtil
import org.json.JSONObject
import java.lang.ref.WeakReference
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.Continuation

/**
 * 广告请求配置实体类
 * 实现广告身份接口
 */
abstract class AdEntity<AdResponse : AdPriceInfo>(
    /**
     * 广告请求配置
     */
    val opt: AdRequestOption
) : AdIdentity {

    companion object {
        // 价格精度类型的描述
        fun Int.describePriceType(): String {
            // Maps a numeric price precision code to a label; for example, 3 gives "PRECISE" and 7
            // gives "OTHER 7".
            return when (this) {
                0 -> "UNKNOWN"
                1 -> "ESTIMATED"
                2 -> "PUBLISHER_PROVIDED"
                3 -> "PRECISE"
                else -> "OTHER $this"
            }
        }
    }

    /** 广告配置信息与响应信息 start */
    /**广告响应信息*/
    var response: AdResponse? = null
    /** 广告配置信息与响应信息 end */

    /**
     * 竞价次数
     */
    var bidTimes: Int = 0

    /**
     * 是否命中缓存
     */
    private var cached: Int = 0

    /**
     * 事件监听器
     */
    var listener: ExposeIds? = null

    /**
     * 是否正在加载
     */
    var loading: Boolean = false

    /**
     * 上次加载时间
     */
    var loadTime: Long = 0
        private set

    /**
     * 超时时间，默认-1
     */
    var timeout: Long = -1

    /**
     * 广告请求唯一标识符
     */
    val requestId: String = UUID.randomUUID().toString()

    /**
     * 加载时间（格式化时间）
     */
    private var loadTimeText = ""

    /** 同步操作 start */
    /**广告空闲状态*/
    private var idle: AtomicBoolean = AtomicBoolean(true)
    /**广告加载同步回调*/
    var continuation: Continuation<AdResponse?>? = null
    /**广告展现弱引用*/
    var activityRef: WeakReference<Activity>? = null
        private set
    /** 同步操作 end */

    /**
     * 广告是否有效
     * 条件：已加载 && 响应成功 && 未过期
     */
    fun isAdValid(): Boolean {
        return isLoaded() && isResponseSuccessful() && isNotExpired()
    }

    /**
     * 广告是否已加载
     */
    fun isLoaded(): Boolean {
        // markLoaded sets both conditions together; a fresh entity has idle true and loadTime 0,
        // so it does not count as loaded.
        return !idle.get() && loadTime > 0
    }

    /**
     * 广告响应是否成功
     */
    open fun isResponseSuccessful(): Boolean {
        return response?.loadSuc == true
    }

    /**
     * 广告是否未过期
     */
    open fun isNotExpired(): Boolean {
        // The custom window applies only when the install source is resolved and the config
        // enables it; otherwise the fixed window is 55 minutes, or 3,300,000 ms.
        val duration = if (InstallSourceUtil.sourceResolved && AdConfig2.customExpireEnabled) {
            AdConfig2.customExpireMillis
        } else {
            55 * 60L * 1000L
        }
        // With the default window, an ad loaded 60 minutes ago fails this check; while loadTime is
        // still 0, the difference is the whole epoch time, so it also counts as expired.
        return System.currentTimeMillis() - loadTime < duration
    }

    /**
     * 广告是否需要重新加载
     * 条件：已加载 && (已过期 || 响应失败)
     */
    open fun needsReload(): Boolean {
        // A null response counts as failed, so a loaded entity with no response needs a reload.
        return isLoaded() && (!isNotExpired() || (response?.loadSuc == true).not())
    }

    /**
     * 更新加载状态
     */
    fun markLoaded() {
        idle.set(false)
        loadTime = System.currentTimeMillis()
        loadTimeText = DateUtil.formatTime(loadTime)
    }

    /**
     * 构建上报 JSON 对象
     * 包含广告请求信息和响应信息的标准化上报数据
     */
    fun buildReportJson(): JSONObject {
        return JSONObject().apply {
            putIfNotEmpty("ad_type", adUnitId)
            putIfNotEmpty("ad_platform", platform)
            putIfNotEmpty("unit_id", opt.requestKey)
            putIfNotEmpty("source_sid", opt.peizhiId)
            // The count is sent one-based: a bidTimes of 0 is reported as "1".
            putIfNotEmpty("bid_times", (bidTimes + 1).toString())
            putIfNotEmpty("request_id", requestId)
            putIfNotNull("is_cached", cached == 1)
            // The price fields stay at -1.0 until they are updated, so unset prices are left out;
            // a null response also falls back to -1.0.
            if ((response?.bidEcpm ?: -1.0) >= 0) {
                putIfNotEmpty("bid_ecpm", response?.bidEcpm.toString())
            }
            if ((response?.finalEcpm ?: -1.0) >= 0) {
                putIfNotEmpty("final_ecpm", response?.finalEcpm.toString())
            }
            response?.source?.let { putIfNotEmpty("ad_source", it) }
            response?.adSourceName?.let { putIfNotEmpty("ad_source_name", it) }
            response?.errorMsg?.let { putIfNotEmpty("error_msg", it) }
            response?.errorCode?.let { putIfNotEmpty("error_code", it.toString()) }
        }
    }

    /** 显示广告 */
    abstract fun showAd(
        context: Activity?,
        callBack: AdCallback,
        exposePosition: String,
        ext: Bundle?
    )

    /** 加载广告 */
    abstract suspend fun loadAd(context: Context): AdResponse?

    fun markCached() {
        cached = 1
    }
}
