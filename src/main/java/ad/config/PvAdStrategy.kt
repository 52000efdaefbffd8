/*
 * Holds one ad strategy read by Gson from snake_case JSON keys, with a list of per-round
 * rule-and-reward entries. Callers look up a round's reward or cashier retention rule by a 1-based
 * round number, and check isValidNow before using the strategy. Validity depends on the scene
 * string: each listed scene needs its matching rule in the first entry, and every scene needs the
 * current time inside the start and end bounds. endTime is read through a custom Long adapter and
 * defaults to Long.MAX_VALUE, which leaves the upper bound open. toString renders the whole
 * strategy as multi-line text.
 */
package ad.config

import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import com.torbedor.read.welriria.ad.PvAdScene
import com.torbedor.read.welriria.ad.PvSafeLongTypeAdapter

/**
 * 广告策略配置
 */
data class PvAdStrategy(
    @SerializedName("id") var id: String = "",
    @SerializedName("name") val name: String = "",
    @SerializedName("scene") val scene: String = "", // 场景
    @SerializedName("priority") val priority: Double = 0.0, // 优先级
    @SerializedName("multi_round_rules") val ruleAndRewards: List<PvRuleAndReward>? = null, // 多轮规则
    @SerializedName("start_time") val startTime: Long = 0L, // 开始时间
    @SerializedName("end_time") @JsonAdapter(PvSafeLongTypeAdapter::class) val endTime: Long = Long.MAX_VALUE, // 结束时间
    var welfareMaxWaitTime: Int = 0,
) {
    /**
     * Rounds are 1-based, so round n reads index n-1; for example, round 3 reads
     * ruleAndRewards[2]. Round 0, negative rounds, rounds past the end of the list, a null list
     * and an entry without a reward all give null. Each entry's own round field is never
     * consulted, so the lookup depends only on list order.
     */
    fun getRewardForRound(round: Int): PvReward? {
        // This branch gives the same result that getOrNull(0) would give below.
        if (round == 1) {
            return ruleAndRewards?.firstOrNull()?.reward
        }
        return ruleAndRewards?.getOrNull(round - 1)?.reward
    }

    /**
     * Uses the same 1-based, order-based lookup as getRewardForRound and defaults to round 1. It
     * gives null for an out-of-range round or for an entry that has no cashier retention rule.
     */
    fun getCashierRetentionRuleForRound(round: Int = 1): CashierRetentionRule? {
        // 此时cashierRetentionRule直接获取第一个规则
        if (round == 1) {
            return ruleAndRewards?.firstOrNull()?.cashierRetentionRule
        }
        return ruleAndRewards?.getOrNull(round - 1)?.cashierRetentionRule
    }

    /**
     * Only the first entry is inspected, so a rule that appears only in later rounds does not make
     * the strategy valid.
     */
    fun isValidNow(): Boolean {
        val firstRule = ruleAndRewards?.firstOrNull()
        // Scenes not matched by any branch fall to else and count as valid, so only the time
        // window can reject them.
        val valid =
            when (scene) {
                PvAdScene.PLAYER_UNLOCK.sceneName -> firstRule?.cashierRetentionRule != null
                PvAdScene.PLAYER_FREE_LIMIT.sceneName -> firstRule?.limitedDramaRule != null
                PvAdScene.PLAYER_FLOAT.sceneName -> firstRule?.floatRule != null
                // Cold and hot splash scenes share a single splashRule check.
                PvAdScene.SPLASH_COLD.sceneName, PvAdScene.SPLASH_HOT.sceneName -> firstRule?.splashRule != null
                PvAdScene.HOME_INTERSTITIAL_HOT.sceneName,
                PvAdScene.HOME_INTERSTITIAL_COLD.sceneName,
                -> firstRule?.homeInterRule != null
                else -> true
            }
        // Both bounds are inclusive and are compared with System.currentTimeMillis. For example,
        // with startTime 1000 and endTime 2000, now values of 1000 and 2000 pass but 2001 fails.
        val now = System.currentTimeMillis()
        return valid && now >= startTime && now <= endTime
    }

    /**
     * Prints header fields on one line, then one block per entry in list order, labelled with the
     * entry's own round field. A missing reward prints as null, while a missing rule is left out
     * entirely.
     */
    override fun toString(): String {
        return buildString {
            append("{")
            append("id: $id")
            append(" name: $name")
            append(" scene: $scene")
            append(" priority: $priority")
            append(" startTime: $startTime")
            append(" endTime: $endTime")
            append(" welfareMaxWaitTime: $welfareMaxWaitTime")
            append("\n       ruleAndRewards: [")
            // A null list and an empty list both print "(empty)".
            if (ruleAndRewards.isNullOrEmpty()) {
                append("\n         (empty)")
            } else {
                // ruleAndRewards is a val, so it is smart-cast to non-null after the isNullOrEmpty
                // check. The same smart cast lets each nullable rule field be read directly inside
                // its own null check below.
                ruleAndRewards.forEach { ruleAndReward ->
                    append("\n        ├──[Round ${ruleAndReward.round}] {")
                    // 福利配置
                    if (ruleAndReward.reward != null) {
                        append("\n           reward: {")
                        append(" type: ${ruleAndReward.reward.type}")
                        append(" unlockEpisodes: ${ruleAndReward.reward.unlockEpisodes}")
                        append(" bonusAmount: ${ruleAndReward.reward.bonusAmount}")
                        append(" bonusExpireDays: ${ruleAndReward.reward.bonusExpireDays}")
                        append(" }")
                    } else {
                        append("\n           reward: null")
                    }
                    // 收银台挽留规则
                    if (ruleAndReward.cashierRetentionRule != null) {
                        append("\n           cashierRetentionRule: {")
                        append(" maxDailyShow: ${ruleAndReward.cashierRetentionRule.maxDailyShow}")
                        append(" maxDailyShowPerPlay: ${ruleAndReward.cashierRetentionRule.maxDailyShowPerPlay}")
                        append(" maxWaitTime: ${ruleAndReward.cashierRetentionRule.maxWaitTime}")
                        append(" interval: ${ruleAndReward.cashierRetentionRule.interval}")
                        append(" watchAdCount: ${ruleAndReward.cashierRetentionRule.watchAdCount}")
                        append(" guideToWelfare: ${ruleAndReward.cashierRetentionRule.guideToWelfare}")
                        append(" showAdInCashier: ${ruleAndReward.cashierRetentionRule.showAdInCashier}")
                        append(" cooldown: ${ruleAndReward.cashierRetentionRule.cooldown}")
                        append(" }")
                    }
                    // 播放器悬浮贴片规则
                    if (ruleAndReward.floatRule != null) {
                        append("\n           floatRule: {")
                        append(" firstTime: ${ruleAndReward.floatRule.firstTime}")
                        append(" existTime: ${ruleAndReward.floatRule.existTime}")
                        append(" interval: ${ruleAndReward.floatRule.interval}")
                        append(" maxShowCount: ${ruleAndReward.floatRule.maxShowCount}")
                        append(" }")
                    }
                    // 短剧限免规则
                    if (ruleAndReward.limitedDramaRule != null) {
                        append("\n           limitedDramaRule: {")
                        append(" showAdInCashier: ${ruleAndReward.limitedDramaRule.showAdInCashier}")
                        append(" maxWaitTime: ${ruleAndReward.limitedDramaRule.maxWaitTime}")
                        append(" }")
                    }
                    // 闪屏广告 上报规则
                    if (ruleAndReward.splashRule != null) {
                        append("\n           splashRule: {")
                        append(" maxDailyShow: ${ruleAndReward.splashRule.maxDailyShow}")
                        append(" interval: ${ruleAndReward.splashRule.interval}")
                        append(" maxWaitTime: ${ruleAndReward.splashRule.maxWaitTime}")
                        append(" }")
                    }
                    // 首页插屏广告规则
                    if (ruleAndReward.homeInterRule != null) {
                        append("\n           homeInterRule: {")
                        append(" maxDailyShow: ${ruleAndReward.homeInterRule.maxDailyShow}")
                        append(" interval: ${ruleAndReward.homeInterRule.interval}")
                        append(" maxWaitTime: ${ruleAndReward.homeInterRule.maxWaitTime}")
                        append(" }")
                    }
                    // Closes the block for this round, whether or not any rule was printed inside
                    // it.
                    append("\n        }")
                }
            }
            append("\n       ]")
            append("\n}")
        }
    }
}
