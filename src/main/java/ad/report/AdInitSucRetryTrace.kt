/*
 * Records an ad SDK init that succeeded after retries, keeping the source and retry count and
 * passing its event name to ErrorReporter. Equality covers both fields.
 */
package ad.report

import com.google.gson.annotations.SerializedName
import trace.ErrorReporter

/**
 * 广告SDK初始化：重试后成功率
 * @property retryTime 重试了次数
 */
internal class AdInitSucRetryTrace(
    @SerializedName("source")
    private val source: String?,
    @SerializedName("errorMessage")
    private val retryTime: Int
) : ErrorReporter("task_rd_tech_ad_init_suc_by_retry") {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AdInitSucRetryTrace) return false

        if (source != other.source) return false
        return retryTime == other.retryTime
    }

    override fun hashCode(): Int {
        var result = source?.hashCode() ?: 0
        // An Int hashes to its own value: a null source and retryTime 3 give 3.
        result = 31 * result + retryTime.hashCode()
        return result
    }

    override fun toString(): String {
        return "PvAdRetrySucTalreVex(source=$source, retryTime=$retryTime)"
    }
}
