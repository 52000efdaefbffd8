/*
 * Holds one MAX app-open load outcome: either the loaded ad with its network name and per-thousand
 * price, or an error code and message. release only drops the ad reference.
 */
package ads.max

import com.applovin.mediation.MaxAd
import adcore.AdPriceInfo

class MaxSplashEntity(loadSuc: Boolean) : AdPriceInfo(loadSuc) {

    private var maxAd: MaxAd? = null

    constructor(ad: MaxAd?, loadSuc: Boolean) : this(loadSuc) {
        this.maxAd = ad
        setNetworkName(ad?.networkName ?: "Unknown")
        setAdSourceName(ad?.networkName ?: "Unknown")
        // A null ad falls back to "Unknown" and a price of 0.0.
        setPrice((ad?.revenue ?: 0.0) * 1000)
    }

    constructor(errorCode: Int, errorMsg: String, loadSuc: Boolean) : this(loadSuc) {
        this.maxAd = null
        setErrorCode(errorCode)
        setErrorMsg(errorMsg)
    }

    override fun release() {
        maxAd = null
    }
}
