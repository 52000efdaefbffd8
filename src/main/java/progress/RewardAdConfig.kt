/*
 * Works out which reward-ad round the user is in and how many unlocks remain, using today's reward
 * count, this series' count, VIP data and an optional scene config. The properties are set in
 * declaration order: totalRounds, then currentRound, then the daily total, the series cap and
 * unlockEpisodes, and each is logged once. getRoundLimit and getRemainingUnlocks feed
 * getRemainingUnlockCount. isAvailable and isRewardAvailable also weigh the provider's load
 * result, a round/flag pair. shouldShowWelfareDialog decides whether the welfare prompt shows.
 */
package progress

import ad.config.AdSceneConfig
import prireno.AdProvider
import prireno.AdScene
import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.ad.PvAdScene

/**
 * 评估流程:
 *
 * 给定 向后台请求开关配置+vip信息+开关
 *  [showAd] 开关
 *  [vipStatus] vip状态
 *
 * 1、 算出当前属于总轮次的第几轮 [currentRound]
 *
 * 2、 当前轮次完成任务可解锁的剧集数 [unlockEpisodes]
 *      获取当前轮次 [currentRound] 对应的奖励规则 unlockEpisodes，没有配置时为1
 *
 * 3、 当前轮次规则中的 watchAdCount [getCurrentRoundUnlocks]
 */
data class RewardAdConfig(
    private val currentRewardCount: Int,
    private val adIxdaTraRewardLimit: Int,
    private val showAd: Int?,
    private val vipStatus: Int?,
    private val vipExpiredTime: Long?,
    val config: AdSceneConfig?
) {
    /**
     * This is the number of ruleAndRewards entries, or 1 when config, strategy or the list is
     * null. An empty list gives 0, which matches neither the single-round checks (== 1) nor the
     * multi-round checks (> 1).
     */
    private val totalRounds = (config?.strategy?.ruleAndRewards?.size ?: 1).also {
        //总轮次
        PvLOG.logDebug("PvRewardAdConfig", "总轮次 allRound = $it")
    }
    /**
     * This must stay below totalRounds. computeCurrentRound reads totalRounds during construction,
     * and an unset value of 0 would always give round 1.
     */
    val currentRound: Int = computeCurrentRound().also {
        PvLOG.logDebug(
            "PvRewardAdConfig",
            "当日总消耗 currentRewardCount = $currentRewardCount , " +
                    "当日该剧总消耗 adIxdaTraRewardLimit = $adIxdaTraRewardLimit ," +
                    "当前轮次 currentRound = $it"
        )
    }
    /**
     * Computed once here and then read by getRoundLimit, isAvailable, isRewardAvailable and
     * shouldShowWelfareDialog.
     */
    private val totalUnlockableCount = getTotalUnlockableCount().also {
        PvLOG.logDebug(
            "PvRewardAdConfig",
            "当日总共可解锁次数 totalCount = $it"
        )
    }
    /**
     * A value of 0 is read elsewhere as no per-series cap.
     */
    private val seriesAvailableCount = getSeriesAvailableCount().also {
        PvLOG.logDebug(
            "PvRewardAdConfig",
            "该剧总共解锁次数 seriesAvailableCount = $it"
        )
        // With more than one round, getRoundLimit and isAvailable ignore this cap and use each
        // round's own limit instead.
        if (totalRounds > 1) {
            PvLOG.logDebug(
                "PvRewardAdConfig",
                "因为总轮次 大于1 所以无视seriesAvailableCount对剧集解锁的限制"
            )
        }
    }
    /**
     * Takes the reward for the round found above, or 1 when no reward is configured.
     */
    val unlockEpisodes = ((config?.strategy?.getRewardForRound(currentRound))?.unlockEpisodes ?: 1).also {
        PvLOG.logDebug(
            "PvRewardAdConfig",
            "完成任务可解锁的剧集数 unlockEpisodes = $it"
        )
    }


    /**
     * Walks the rounds in order, adding each round's maxDailyShow, and moves on while today's
     * count has reached the running total, stopping at the last round. Example: caps 3,5,2 and
     * count 4 give total 3, so round 2 with total 8, and 4 < 8 so it stops at 2. A count of 10
     * reaches round 3. A missing cap counts as 0.
     */
    fun computeCurrentRound(): Int {
        var currentRound = 1
        if (totalRounds > 1) {
            var unlockCount =
                config?.strategy?.getCashierRetentionRuleForRound(currentRound)?.maxDailyShow ?: 0
            while (currentRewardCount >= unlockCount && currentRound < totalRounds) {
                currentRound++
                val maxLimit =
                    config?.strategy?.getCashierRetentionRuleForRound(currentRound)?.maxDailyShow
                        ?: 0
                unlockCount += maxLimit
            }
        }
        return currentRound
    }

    /**
     * 该剧总共解锁次数，取默认轮次规则的 maxDailyShowPerPlay
     */
    fun getSeriesAvailableCount(): Int {
        // Reads the rule returned with no round argument. It gives 0 when that rule or its field
        // is absent.
        return config?.strategy?.getCashierRetentionRuleForRound()?.maxDailyShowPerPlay ?: 0
    }

    /**
     * 总轮次所有maxDailyShow加起来
     */
    fun getTotalUnlockableCount(): Int {
        //总轮次
        return config?.strategy?.ruleAndRewards?.sumOf {
            // A round with no rule adds 0 to the sum.
            it.cashierRetentionRule?.maxDailyShow ?: 0
        } ?: 0
    }

    /**
     * 当前弹窗中，轮次上下限范围内，可解锁次数
     */
    fun getRemainingUnlockCount(): Int {
        // The player free-limit scene always offers exactly one unlock, whatever the counts.
        if(config?.sceneName == PvAdScene.PLAYER_FREE_LIMIT.sceneName)
            return 1

        // Sums the caps of rounds 1 through currentRound. With caps 3,5,2 in round 2 this gives 8.
        val oldCurrentRoundTotalCount = config?.strategy?.ruleAndRewards?.foldIndexed(0) { index, sum, roundItem ->
            if (index < currentRound)
                sum + (roundItem.cashierRetentionRule?.maxDailyShow ?: 0)
            else
                sum
        } ?: 0
        // The result below is the round limit minus what this round has used, floored at 0, then
        // capped by this cumulative sum minus today's count. Example: caps 3,5,2, count 4, round 2
        // gives 5-1=4 and a cap of 8-4=4, so 4.
        PvLOG.logDebug(
            "PvRewardAdConfig",
            "至当前轮次，总共可解锁次数 $oldCurrentRoundTotalCount  ,当日总共已解锁次数 $currentRewardCount"
        )

        //当前轮次激励次数上限 - 本轮次已使用的激励次数
        val oldCurrentRoundUnlockCount = getRoundLimit() - getRemainingUnlocks()
        //最终确保至少为0次，且不超过（至当前轮次所有激励次数之和 - 当日已解锁次数）
        return maxOf(0, oldCurrentRoundUnlockCount).coerceAtMost(
            oldCurrentRoundTotalCount - currentRewardCount
        )
    }

    //todo 转化为真实的 激励广告次数
    /**
     * 上限次数
     */
    fun getRoundLimit(): Int {
        // With one round, a series cap of 0 falls back to the daily total; otherwise the smaller
        // value wins, so a total of 10 and a series cap of 3 give 3. With several rounds, the
        // current round's maxDailyShow is used.
        if (totalRounds == 1) {
            return when (seriesAvailableCount) {
                //单轮次，服务端下发0则用自己的总轮次规则
                0 -> totalUnlockableCount
                //单轮次，取两者中较小的次数
                else -> minOf(
                    totalUnlockableCount,
                    seriesAvailableCount
                )
            }
        } else {
            return config?.strategy?.getCashierRetentionRuleForRound(currentRound)?.maxDailyShow
                ?: 0
        }
    }

    //todo 转化为真实的 激励广告次数
    /**
     * 本轮次已使用次数
     */
    fun getRemainingUnlocks(): Int {
        // With one round, this series' own count is used directly.
        if (totalRounds == 1) return adIxdaTraRewardLimit

        // Sums the caps of the rounds before the current one and subtracts that from today's
        // count. Caps 3,5,2 with count 4 in round 2 give 4-3=1.
        val totalUnlockCount = config?.strategy?.ruleAndRewards?.foldIndexed(0) { index, sum, roundItem ->
            if (index < (currentRound - 1))
                sum + (roundItem.cashierRetentionRule?.maxDailyShow ?: 0)
            else
                sum
        } ?: 0

        //减去之前各轮次（0 到当前轮次-1）的上限之和
        return (currentRewardCount - totalUnlockCount)
    }

    /**
     * 真实的 激励广告次数
     */
    fun getCurrentRoundUnlocks(): Int {
        // Rounds are 1-based here, so the list index is currentRound-1. It falls back to 1 when
        // the rule or watchAdCount is missing.
        return config?.strategy?.ruleAndRewards?.getOrNull(currentRound - 1)?.cashierRetentionRule?.watchAdCount
            ?: 1
    }

    /**
     * 多轮次下，未达到上限且当前轮次冷却时间大于0时，结合计时器的轮次和状态判断是否可用
     */
    fun isRewardAvailable(): Boolean {
        // Any exception, including the non-null assertions on config, strategy or rule, turns into
        // false.
        return runCatching {
            // The pair is the timer's round and its flag. It defaults to (1, true) when there is
            // no provider or no result.
            val report = AdProvider.provider?.getLoadResult() ?: (1 to true)
            if (totalRounds > 1 &&
                currentRound <= totalRounds &&
                currentRewardCount < totalUnlockableCount //判断是否达到上限
            ) {
                val currentRoundRule =
                    config!!.strategy!!.getCashierRetentionRuleForRound(currentRound)!!
                //判断冷却时间大于0
                if (currentRoundRule.cooldown > 0) {
                    // True when the timer is on this round with its flag clear, or is on an
                    // earlier round with its flag set. In round 2, (2,false) and (1,true) give
                    // true, while (2,true) gives false.
                    return@runCatching (report.first == currentRound && !report.second) ||
                            (currentRound > report.first && report.second)
                }
            }
            // A single round, a reached daily total, or a cooldown of 0 or less all give false.
            false
        } //出现异常 -> 不可展示
            .getOrDefault(false)
    }

    /**
     * An ad is offered only when showAd is 1, the user is not a VIP or the VIP has expired, the
     * config is enabled, and both the count check and the timer check pass. A null expiry time
     * counts as expired. As a side effect, the given scene is disposed when the timer's round is
     * ahead of currentRound.
     */
    fun isAvailable(proxy: AdScene?): Boolean {
        // A null config counts as disabled.
        val enabled = config?.isEnabled() ?: false
        //会员是否过期
        val isVipExpired = System.currentTimeMillis() > (vipExpiredTime ?: 0L)
        //判断小于可用次数即可
        val canRewardByCount = currentRewardCount < totalUnlockableCount
        //单轮次且本剧有上限时，本剧已解锁次数小于上限才可用
        val seriesAvailable = when {
            // A series cap of 0 means no per-series limit.
            seriesAvailableCount == 0 -> true
            // With several rounds, the round caps govern and the series count is not checked.
            totalRounds > 1 -> true
            else -> {
                adIxdaTraRewardLimit < seriesAvailableCount
            }
        }

        //判断该轮次最大可展示次数是否可用
        val canRewardByRounds = config?.sceneName == PvAdScene.PLAYER_FREE_LIMIT.sceneName || canRewardByCount && seriesAvailable

        //获取当前轮次和轮次是否可用
        val report = AdProvider.provider?.getLoadResult() ?: (1 to true)
        PvLOG.logDebug(
            "ad_Reward_config",
            "isAvailable: " +
                    "\n--是否需要展示广告(0:不展示 1:展示)：$showAd " +
                    "\n--已解锁次数:$currentRewardCount - 总共可用次数:$totalUnlockableCount $canRewardByCount" +
                    "\n--已解锁次数针对本剧: $adIxdaTraRewardLimit - 本剧可用次数:$seriesAvailableCount $seriesAvailable" +
                    "\n--VIP状态(0:未开通 1:已开通 2:已过期): $vipStatus - 是否过期：$isVipExpired  " +
                    "\n--广告策略是否有效：$enabled " +
                    "\n--当前轮次和轮次是否可用：$report" +
                    "\n"
        )
        // The timer must be on the same round and its flag must be set.
        val canRewardByRRound = currentRound == report.first && report.second

        var canRewardByTimer =
            config?.sceneName == PvAdScene.PLAYER_FREE_LIMIT.sceneName || canRewardByRRound
        //计时器的轮次 大于 当前轮次，视作可用
        if (report.first > currentRound) {
            // The scene is disposed before the method reports that an ad is available.
            proxy?.dispose()
            canRewardByTimer = true
        }
        // 判断是否有广告可以看
        return showAd == 1 && (vipStatus != 1 || isVipExpired) && enabled && canRewardByRounds && canRewardByTimer
    }

    /**
     * 判断是否要展示福利弹窗按钮/提示
     */
    fun shouldShowWelfareDialog(): Boolean {
        //开关关闭
        if (showAd != 1) {
            PvLOG.logDebug("ad_Reward_config", "【福利弹窗】视界后台关闭广告开关，不展示福利弹窗/按钮")
            return false
        }

        //已开通会员且在有效期内
        if ((vipStatus == 1) && (
                    System.currentTimeMillis() < (vipExpiredTime
                        ?: 0)
                    )
        ) {
            PvLOG.logDebug("ad_Reward_config", "【福利弹窗】当前在会员有效期内，不展示福利弹窗/按钮")
            return false
        }

        //看剧位配置
        val roundRules = config?.strategy
        // Without a strategy there are no round rules, so nothing is shown.
        if (roundRules == null) {
            PvLOG.logDebug("ad_Reward_config", "【福利弹窗】没有广告配置，不展示福利弹窗/按钮")
            return false
        } else {
            val guideToWelfare =
                roundRules.getCashierRetentionRuleForRound(currentRound)?.guideToWelfare


            // A null or false guideToWelfare for the current round skips to the final false at the
            // end.
            if (guideToWelfare == true) {
                //看剧替换位开启
                if (config?.isEnabled() == true) {
                    // A daily total of 0 is treated as an invalid config.
                    if (totalUnlockableCount == 0) {
                        PvLOG.logDebug(
                            "ad_Reward_config",
                            "【福利弹窗】全局纬度的最大展示次数是0，属于异常配置，不展示福利弹窗/按钮"
                        )
                        return false
                    }

                    //当日已解锁次数达到全局上限
                    if (currentRewardCount >= totalUnlockableCount) {
                        // Once the daily total is used up, the prompt shows.
                        PvLOG.logDebug("ad_Reward_config", "【福利弹窗】达到全局纬度的上限，展示福利弹窗/按钮")
                        return true
                    } else {
                        PvLOG.logDebug(
                            "ad_Reward_config",
                            "【福利弹窗】未达到全局纬度的上限，将继续判断是否达到剧纬度的上限"
                        )

                        //单轮次 当剧集上限为0 则 不展示
                        if (this.seriesAvailableCount == 0 && totalRounds == 1) {
                            // With one round and no series cap, only the daily limit could trigger
                            // the prompt, and that was checked above.
                            PvLOG.logDebug("ad_Reward_config", "【福利弹窗】剧纬度没有上限，不展示福利弹窗/按钮")
                            return false
                        }

                        //多轮次/单轮次 当剧集达到上限时,返回true展示提示
                        return if (this.totalRounds == 1 &&
                            this.adIxdaTraRewardLimit < this.seriesAvailableCount
                        ) {
                            // Only a single round reaches this branch. With several rounds the
                            // condition fails, so the prompt always shows once the daily total is
                            // below its cap.
                            PvLOG.logDebug("ad_Reward_config", "【福利弹窗】未达到剧纬度的上限，不展示福利弹窗/按钮")
                            false
                        } else {
                            PvLOG.logDebug("ad_Reward_config", "【福利弹窗】达到剧纬度的上限，展示福利弹窗/按钮")
                            true
                        }
                    }
                }
                // Reached when guideToWelfare is set but the config is not enabled.
                PvLOG.logDebug("ad_Reward_config", "【福利弹窗】广告配置无效，不展示福利弹窗/按钮")
                return false
            }
        }

        //配置不展示引导
        PvLOG.logDebug("ad_Reward_config", "【福利弹窗】配置不展示引导福利弹窗/按钮，不展示福利弹窗/按钮")
        return false
    }

    /**
     * Lists only the constructor fields; derived values such as currentRound are left out.
     */
    override fun toString(): String {
        return "PvRewardAdConfig(currentRewardCount=$currentRewardCount, adIxdaTraRewardLimit=$adIxdaTraRewardLimit, showAd=$showAd, vipStatus=$vipStatus, vipExpiredTime=$vipExpiredTime, config=$config)"
    }

    companion object
}
