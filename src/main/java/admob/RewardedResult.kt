/*
 * Holds one loaded AdMob rewarded ad, or the error from a failed load, in the same shape as
 * InterstitialResult.
 */
package admob

import android.app.Activity
import com.google.android.gms.ads.rewarded.RewardedAd
import adreward.RewardCallback
import adcore.AdPriceInfo

class RewardedResult(loadSuc: Boolean) : AdPriceInfo(loadSuc) {

    var ad: RewardedAd? = null
        private set

    override fun release() {
        ad = null
    }

    /**
     * Wraps the RewardCallback in a RewardListener; after release or a failed load, ad is null and
     * nothing is shown.
     */
    fun show(activity: Activity, rewardCall: RewardCallback) {
        ad?.show(activity, RewardListener(rewardCall))
    }

    constructor(ad: RewardedAd?, loadSuc: Boolean) : this(loadSuc) {
        this.ad = ad
        setAdSourceName(ad?.responseInfo?.loadedAdapterResponseInfo?.adSourceName)
        setSource(getAdSourceName())
    }

    constructor(errorCode: Int, errorMsg: String, loadSuc: Boolean) : this(loadSuc) {
        this.ad = null
        setErrorCode(errorCode)
        setErrorMsg(errorMsg)
    }
}
