package ads.max

import com.applovin.mediation.MaxAd
import adbase.AdPriceInfo

/**
 * Mirrors MaxLoadResult: success keeps the ad and price, failure only code and message.
 */
class MaxLoadResultFallback(loadSuc:Boolean):AdPriceInfo(loadSuc) {
    private var maxAd:MaxAd? = null
    override fun clearAd() {
        maxAd = null
    }

    constructor(ad:MaxAd?,loadSuc:Boolean):this(loadSuc){
        this.maxAd = ad
        // A null ad gives "Unknown" names and price 0.0.
        this.networkName = ad?.networkName ?:"Unknown"
        this.sdkName = ad?.networkName ?: "Unknown"
        this.price = (ad?.revenue ?:0.0)*1000

    }

    constructor(errorCode:Int,errorMsg:String,loadSuc: Boolean):this(loadSuc){
        this.maxAd = null
        this.errorCode = errorCode
        this.errorMessage = errorMsg
    }

}
