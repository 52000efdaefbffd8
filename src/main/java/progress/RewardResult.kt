/*
 * Carries a reward response that Gson maps from snake_case JSON keys: a status, a current count, a
 * target episode and a per-series count. The setters are private, so values are filled only by
 * deserialization or from within the class. Equality and the hash cover all four fields.
 */
package progress

import app.zenrario.IxdaTraEpisode
import com.google.gson.annotations.SerializedName

class RewardResult {
    /**
     * Private with no getter, so only equals, hashCode and toString read it.
     */
    @SerializedName("status")
    private var status: Int? = null

    @SerializedName("current_count")
    var currentCount = 0
        private set

    @SerializedName("target_ep_info")
    var targetEpInfo: IxdaTraEpisode? = null
        private set

    @SerializedName("current_short_play_count")
    var currentIxdaTraCount = 0
        private set

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is RewardResult) return false

        if (status != other.status) return false
        if (currentCount != other.currentCount) return false
        if (targetEpInfo != other.targetEpInfo) return false
        if (currentIxdaTraCount != other.currentIxdaTraCount) return false

        return true
    }

    override fun hashCode(): Int {
        // Kotlin's hashCode on a nullable value gives 0 for null, so a missing status or episode
        // still hashes safely.
        var result = status.hashCode()
        result = 31 * result + currentCount.hashCode()
        result = 31 * result + targetEpInfo.hashCode()
        result = 31 * result + currentIxdaTraCount.hashCode()
        return result
    }

    override fun toString(): String {
        return "PvRewardResult(status=$status, currentCount=$currentCount, targetEPInfo=$targetEpInfo, currentIxdaTraCount=$currentIxdaTraCount)"
    }
}
