/*
 * Wraps a loaded AppOpenAd or a load error as AdPriceInfo; the ad constructor also records the ad
 * source name, and release drops the ad so showAd then does nothing.
 */
package admob

import android.app.Activity
import com.google.android.gms.ads.appopen.AppOpenAd
import adcore.AdPriceInfo

class SplashAdResult(loadSuc: Boolean) : AdPriceInfo(loadSuc) {
    constructor(ad: AppOpenAd?, loadSuc: Boolean) : this(loadSuc) {
        this.ad = ad
        adSourceName = ad?.responseInfo?.loadedAdapterResponseInfo?.adSourceName
    }

    constructor(errorCode: Int, errorMsg: String, loadSuc: Boolean) : this(loadSuc) {
        ad = null
        this.errorCode = errorCode
        this.errorMsg = errorMsg
    }

    override fun release() {
        ad = null
    }

    /**
     * This initialiser runs inside the primary constructor, before either secondary constructor
     * body assigns ad.
     */
    var ad: AppOpenAd? = null
        private set

    fun showAd(activity: Activity) {
        ad?.let {
            it.show(activity)
        }

    }
}
