/*
 * Holds home interstitial limits that Gson decodes. AdSceneConfig.getMaxWaitTime reads maxWaitTime
 * for the cold and hot home interstitial scenes. A rule that is present with 0 yields 0, and only
 * a missing rule yields 15.
 */
package ad.config

import com.google.gson.annotations.SerializedName

class HomeInterRule(
    @SerializedName("max_daily_show")
    val maxDailyShow: Int = 0,
    @SerializedName("interval")
    val interval: Int = 0,
    @SerializedName("max_wait_time")
    val maxWaitTime: Int = 0
) {

    /**
     * Covers the same three fields as equals, in declaration order.
     */
    override fun hashCode(): Int {
        var result = maxDailyShow.hashCode()
        result = 31 * result + interval.hashCode()
        result = 31 * result + maxWaitTime.hashCode()
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is HomeInterRule) return false

        if (maxDailyShow != other.maxDailyShow) return false
        if (interval != other.interval) return false
        if (maxWaitTime != other.maxWaitTime) return false

        return true
    }

    override fun toString(): String {
        return "PvHomeInterRule(maxDailyShow=$maxDailyShow, interval=$interval, maxWaitTime=$maxWaitTime)"
    }
}
