/*
 * Holds four timing and count values for a floating ad, which Gson decodes from snake_case keys,
 * with 0 for any absent key. AdSceneConfig does not read them.
 */
package ad.config

import com.google.gson.annotations.SerializedName

class FloatingRule(
    @SerializedName("first_time")
    val firstTime: Int = 0,
    @SerializedName("exist_time")
    val existTime: Int = 0,
    @SerializedName("interval")
    val interval: Int = 0,
    @SerializedName("max_show_count")
    val maxShowCount: Int = 0
) {

    /**
     * Combines the four fields in declaration order with 31, matching the fields that equals
     * compares.
     */
    override fun hashCode(): Int {
        var result = firstTime.hashCode()
        result = 31 * result + existTime.hashCode()
        result = 31 * result + interval.hashCode()
        result = 31 * result + maxShowCount.hashCode()
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FloatingRule) return false

        if (firstTime != other.firstTime) return false
        if (existTime != other.existTime) return false
        if (interval != other.interval) return false
        if (maxShowCount != other.maxShowCount) return false

        return true
    }

    /**
     * Prints the fields under longer labels prefixed with floatingAd, so log text differs from the
     * property names.
     */
    override fun toString(): String {
        return "PvFloatingRule(floatingAdFirstTime=$firstTime, floatingAdExistTime=$existTime, floatingAdIntervalTime=$interval, floatingAdMaxShowCount=$maxShowCount)"
    }

}
