/*
 * Holds one scene's ad settings, which Gson decodes from the scene, placement and strategy keys,
 * and answers questions about them for each round. getMaxWaitTime and isShowAdInCashier match
 * sceneName against PvAdScene names. They then take the strategy.ruleAndRewards entry for the
 * round and read that scene's rule from it, so any null link in that chain falls back to 15 or
 * false. The H5 helpers filter placement.adSources.
 */
package ad.config

import com.google.gson.annotations.SerializedName
import com.torbedor.read.welriria.ad.AdPlacement
import com.torbedor.read.welriria.ad.PvAdScene

class AdSceneConfig(
    @SerializedName("scene")
    val sceneName: String = "",
    @SerializedName("placement")
    val placement: AdPlacement? = null,
    @SerializedName("strategy")
    var strategy: PvAdStrategy? = null
) {

    /**
     * Returns null when placement or its adSources is null, and an empty list when no source is of
     * type H5 with a positive websiteViewTime.
     */
    fun getH5Items(): List<PvSource>? {
        return placement?.adSources?.filter { it.adType == "H5" && it.websiteViewTime > 0 }
    }

    /**
     * Applies the same test as getH5Items, so it returns that list's first element, or null.
     */
    fun getFirstH5Item(): PvSource? {
        return placement?.adSources?.firstOrNull {
            it.adType == "H5" && it.websiteViewTime > 0
        }
    }

    // Falls back to 15 when the scene or round has no configured wait time.
    fun getMaxWaitTime(round: Int = 1): Int {
        // Round 1 reads ruleAndRewards[0] and round n reads index n-1. With two entries, round 3
        // finds no entry and gets 15, and so does round 0 or below.
        if (round == 1) {
            if (sceneName == PvAdScene.PLAYER_UNLOCK.sceneName) {
                return strategy?.ruleAndRewards?.firstOrNull()?.cashierRetentionRule?.maxWaitTime ?: 15
            } else if (sceneName == PvAdScene.PLAYER_FREE_LIMIT.sceneName) {
                return strategy?.ruleAndRewards?.firstOrNull()?.limitedDramaRule?.maxWaitTime ?: 15
            } else if (sceneName == PvAdScene.WELFARE_REWARD.sceneName) {
                // The welfare scene reads a single value from strategy and ignores round.
                return strategy?.welfareMaxWaitTime ?: 15
            } else if (sceneName == PvAdScene.SPLASH_HOT.sceneName || sceneName == PvAdScene.SPLASH_COLD.sceneName) {
                return strategy?.ruleAndRewards?.firstOrNull()?.splashRule?.maxWaitTime ?: 15
            } else if (sceneName == PvAdScene.HOME_INTERSTITIAL_COLD.sceneName || sceneName == PvAdScene.HOME_INTERSTITIAL_HOT.sceneName) {
                return strategy?.ruleAndRewards?.firstOrNull()?.homeInterRule?.maxWaitTime ?: 15
            }
        } else {
            if (sceneName == PvAdScene.PLAYER_UNLOCK.sceneName) {
                return strategy?.ruleAndRewards?.getOrNull(round - 1)?.cashierRetentionRule?.maxWaitTime ?: 15
            } else if (sceneName == PvAdScene.PLAYER_FREE_LIMIT.sceneName) {
                return strategy?.ruleAndRewards?.getOrNull(round - 1)?.limitedDramaRule?.maxWaitTime ?: 15
            } else if (sceneName == PvAdScene.WELFARE_REWARD.sceneName) {
                return strategy?.welfareMaxWaitTime ?: 15
            } else if (sceneName == PvAdScene.SPLASH_HOT.sceneName || sceneName == PvAdScene.SPLASH_COLD.sceneName) {
                return strategy?.ruleAndRewards?.getOrNull(round - 1)?.splashRule?.maxWaitTime ?: 15
            } else if (sceneName == PvAdScene.HOME_INTERSTITIAL_COLD.sceneName || sceneName == PvAdScene.HOME_INTERSTITIAL_HOT.sceneName) {
                return strategy?.ruleAndRewards?.getOrNull(round - 1)?.homeInterRule?.maxWaitTime ?: 15
            }
        }
        
        // Reached for any sceneName that the branches above do not list.
        return 15
    }

    /**
     * Only the PLAYER_UNLOCK and PLAYER_FREE_LIMIT scenes can return true. The round picks the
     * ruleAndRewards entry as in getMaxWaitTime, and any missing link gives false.
     */
    fun isShowAdInCashier(round: Int = 1): Boolean {
        if (sceneName == PvAdScene.PLAYER_UNLOCK.sceneName) {
            if (round == 1) {
                return strategy?.ruleAndRewards?.firstOrNull()?.cashierRetentionRule?.showAdInCashier ?: false
            } else {
                return strategy?.ruleAndRewards?.getOrNull(round - 1)?.cashierRetentionRule?.showAdInCashier
                    ?: false
            }
        } else if (sceneName == PvAdScene.PLAYER_FREE_LIMIT.sceneName) {
            if (round == 1) {
                return strategy?.ruleAndRewards?.firstOrNull()?.limitedDramaRule?.showAdInCashier ?: false
            } else {
                return strategy?.ruleAndRewards?.getOrNull(round - 1)?.limitedDramaRule?.showAdInCashier
                    ?: false
            }
        }
        
        return false
    }

    /**
     * Built from the same three fields that equals compares, with 0 for a null placement or
     * strategy, so equal configs hash equal.
     */
    override fun hashCode(): Int {
        var result = sceneName.hashCode()
        result = 31 * result + (placement?.hashCode() ?: 0)
        result = 31 * result + (strategy?.hashCode() ?: 0)
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AdSceneConfig) return false

        if (sceneName != other.sceneName) return false
        if (placement != other.placement) return false
        if (strategy != other.strategy) return false

        return true
    }

    /**
     * Returns false when placement or strategy is null; otherwise both of their own time checks
     * must return true.
     */
    fun isEnabled(): Boolean {
        return placement?.isAvailableNow() == true && strategy?.isValidNow() == true
    }

    override fun toString(): String {
        return "PvAdConfig(scene=$sceneName, placement=$placement, strategy=$strategy)"
    }

    companion object
}
