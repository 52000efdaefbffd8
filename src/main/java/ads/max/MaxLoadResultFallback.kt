/*
 * Holds a MAX load outcome with the same fields as MaxLoadResult. Success copies the network name
 * and revenue ×1000 from the ad, failure stores the code and message, and release drops the ad
 * reference.
 */
package ads.max

import com.applovin.mediation.MaxAd
import adcore.AdPriceInfo

class MaxLoadResultFallback(loadSuc:Boolean):AdPriceInfo(loadSuc) {
    private var maxAd:MaxAd? = null
    override fun release() {
        maxAd = null
    }

    constructor(ad:MaxAd?,loadSuc:Boolean):this(loadSuc){
        this.maxAd = ad
        this.networkName = ad?.networkName ?:"Unknown"
        this.adSourceName = ad?.networkName ?: "Unknown"
        // A null ad gives a price of 0.0 and sets both names to "Unknown".
        this.price = (ad?.revenue ?:0.0)*1000

    }

    constructor(errorCode:Int,errorMsg:String,loadSuc: Boolean):this(loadSuc){
        this.maxAd = null
        this.errorCode = errorCode
        this.errorMsg = errorMsg
    }

}
