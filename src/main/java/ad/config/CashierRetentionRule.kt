/*
 * Carries cashier retention limits and flags that Gson decodes from snake_case JSON keys.
 * AdSceneConfig reaches it through a ruleAndRewards entry for the PLAYER_UNLOCK scene and reads
 * only maxWaitTime and showAdInCashier from it. The other fields are not read there; here they are
 * only compared and printed.
 */
package ad.config

import com.google.gson.annotations.SerializedName

/**
 * One set of rule values. A field absent from the JSON stays at 0 or false. A maxWaitTime of 0 is
 * a real value: the fallback of 15 in AdSceneConfig applies only when a rule is null, not when it
 * holds 0.
 */
class CashierRetentionRule(
    @SerializedName("max_daily_show")
    val maxDailyShow: Int = 0,
    @SerializedName("max_daily_show_per_play")
    val maxDailyShowPerPlay: Int = 0,
    @SerializedName("max_wait_time")
    val maxWaitTime: Int = 0,
    @SerializedName("interval")
    val interval: Int = 0,
    @SerializedName("cooldown")
    val cooldown: Int = 0,
    @SerializedName("watch_ad_count")
    val watchAdCount: Int = 0,
    @SerializedName("guide_to_welfare")
    val guideToWelfare: Boolean = false,
    @SerializedName("show_ad_in_cashier")
    val showAdInCashier: Boolean = false
) {

    /**
     * Folds all eight fields in declaration order with the 31 multiplier. A field added to the
     * constructor must go into this method and equals together to keep equal rules hashing equal.
     */
    override fun hashCode(): Int {
        var result = maxDailyShow.hashCode()
        result = 31 * result + maxDailyShowPerPlay.hashCode()
        result = 31 * result + maxWaitTime.hashCode()
        result = 31 * result + interval.hashCode()
        result = 31 * result + cooldown.hashCode()
        result = 31 * result + watchAdCount.hashCode()
        result = 31 * result + guideToWelfare.hashCode()
        result = 31 * result + showAdInCashier.hashCode()
        return result
    }

    /**
     * Compares the same eight fields, so two rules decoded from identical JSON are equal even
     * though they are separate instances.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CashierRetentionRule) return false

        if (maxDailyShow != other.maxDailyShow) return false
        if (maxDailyShowPerPlay != other.maxDailyShowPerPlay) return false
        if (maxWaitTime != other.maxWaitTime) return false
        if (interval != other.interval) return false
        if (cooldown != other.cooldown) return false
        if (watchAdCount != other.watchAdCount) return false
        if (guideToWelfare != other.guideToWelfare) return false
        if (showAdInCashier != other.showAdInCashier) return false

        return true
    }

    override fun toString(): String {
        return "PvCashierRetentionRule(maxDailyShow=$maxDailyShow, maxDailyShowPerPlay=$maxDailyShowPerPlay, maxWaitTime=$maxWaitTime, interval=$interval, cooldown=$cooldown, watchAdCount=$watchAdCount, guideToWelfare=$guideToWelfare, showAdInCashier=$showAdInCashier)"
    }
}
