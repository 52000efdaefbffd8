/*
 * Holds the outcome of one MAX load. The success constructor copies the network name and per-mille
 * price from the MaxAd, while the failure constructor keeps only the code and message.
 */
package ads.max

import com.applovin.mediation.MaxAd
import adcore.AdPriceInfo

class MaxLoadResult(loadSuc:Boolean):AdPriceInfo(loadSuc) {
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
