package adreward

/**
 * Told when the user has earned the reward of a rewarded ad, with the platform's reward type and
 * amount.
 */
interface RewardCallback {
    fun onReward(type: String, amount: Int)
}
