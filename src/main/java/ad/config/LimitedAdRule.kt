/*
 * Holds the two values that AdSceneConfig reads as limitedDramaRule for the PLAYER_FREE_LIMIT
 * scene: showAdInCashier for isShowAdInCashier and maxWaitTime for getMaxWaitTime.
 */
package ad.config

import com.google.gson.annotations.SerializedName

class LimitedAdRule(
    @SerializedName("show_ad_in_cashier")
    val showAdInCashier: Boolean = false,
    @SerializedName("max_wait_time")
    val maxWaitTime: Int = 0
) {
    /**
     * Hashes both fields that equals compares, so equal rules hash equal.
     */
    override fun hashCode(): Int {
        var result = showAdInCashier.hashCode()
        result = 31 * result + maxWaitTime.hashCode()
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LimitedAdRule) return false

        if (showAdInCashier != other.showAdInCashier) return false
        if (maxWaitTime != other.maxWaitTime) return false

        return true
    }

    override fun toString(): String {
        return "PvLimitedRramaRule(showAdInCashier=$showAdInCashier, maxWaitTime=$maxWaitTime)"
    }

}
