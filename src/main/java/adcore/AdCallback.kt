package adcore

import adrequest.AdRequestOption

/**
 * What an ad entity reports while its ad is shown, in the order the platform gives it.
 */
interface AdCallback {
    fun onError(code: Int, msg: String, domain: String, opt: AdRequestOption)

    fun onClick(adId: String, peizhiId: String, placement: String, source: String?)

    fun onClose(opt: AdRequestOption)

    fun onShow()

    fun onReward(type: String, amount: Int)

    fun onEcpm(revenue: Double)
}
