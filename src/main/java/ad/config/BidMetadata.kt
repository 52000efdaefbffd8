/*
 * Holds bid figures that Gson decodes from snake_case keys, each zero when its key is absent.
 * equals, hashCode and toString all cover the same three fields.
 */
package ad.config

import com.google.gson.annotations.SerializedName

class BidMetadata(
    @SerializedName("avg_ecpm_v1")
    val avgEcpm: Double = 0.0,
    @SerializedName("force_display_threshold")
    val forceDisplayThreshold: Int = 0,
    @SerializedName("last_update_time")
    val lastUpdateTime: Long = 0L
) {

    override fun hashCode(): Int {
        var result = avgEcpm.hashCode()
        result = 31 * result + forceDisplayThreshold.hashCode()
        result = 31 * result + lastUpdateTime.hashCode()
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BidMetadata) return false

        // avgEcpm counts as equal when compareTo returns 0. hashCode folds this field in first,
        // then the other two, with the 31 multiplier.
        if (avgEcpm.compareTo(other.avgEcpm) != 0) return false
        if (forceDisplayThreshold != other.forceDisplayThreshold) return false
        if (lastUpdateTime != other.lastUpdateTime) return false

        return true
    }

    override fun toString(): String {
        return "PvBidMetadata(avgEcpmV1=$avgEcpm, forceDisplayThreshold=$forceDisplayThreshold, lastUpdateTime=$lastUpdateTime)"
    }
}
