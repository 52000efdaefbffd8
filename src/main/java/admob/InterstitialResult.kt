/*
 * Holds one loaded AdMob interstitial, or the error from a failed load, along with the price data
 * inherited from AdPriceInfo.
 */
package admob

import android.app.Activity
import com.google.android.gms.ads.interstitial.InterstitialAd
import adcore.AdPriceInfo

class InterstitialResult(loadSuc: Boolean) : AdPriceInfo(loadSuc) {

    var ad: InterstitialAd? = null
        private set

    override fun release() {
        ad = null
    }

    /**
     * Does nothing after release or for a failed load, because ad is null in both cases.
     */
    fun show(activity: Activity) {
        ad?.show(activity)
    }

    constructor(ad: InterstitialAd?, loadSuc: Boolean) : this(loadSuc) {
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
