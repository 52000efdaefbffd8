/*
 * Holds the source and error message of an ad SDK init failure and passes its event name to the
 * ErrorReporter constructor. Equality and the hash both cover the two nullable fields.
 */
package ad.report

import com.google.gson.annotations.SerializedName
import trace.ErrorReporter

/**
 * 广告初始化失败
 */
internal class AdInitFailTrace(
    @SerializedName("source")
    private val source: String?,
    @SerializedName("errorMessage")
    private val errorMessage: String?
) : ErrorReporter("task_rd_tech_ad_sdk_init_fail") {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AdInitFailTrace) return false

        if (source != other.source) return false
        if (errorMessage != other.errorMessage) return false

        return true
    }

    override fun hashCode(): Int {
        // A null field hashes as 0, so objects that are equal also share a hash.
        var result = source?.hashCode() ?: 0
        result = 31 * result + (errorMessage?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "PvAdInitFailTalreVex(source=$source, errorMessage=$errorMessage)"
    }
}
