/*
 * Forwards the type and amount of a reward earned in an AdMob rewarded ad to the app's
 * RewardCallback.
 */
package admob

import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.rewarded.RewardItem
import adreward.RewardCallback

class RewardListener(private val callback: RewardCallback) : OnUserEarnedRewardListener {
    override fun onUserEarnedReward(reward: RewardItem) {
        val type = reward.type
        callback.onReward(type, reward.amount)
    }
}
