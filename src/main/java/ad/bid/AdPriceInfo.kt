/*
 * Base result of an ad load. loadSuc is fixed at construction, and the error and source fields are
 * public. The two eCPM values start at -1.0 and change only through their update methods; AdEntity
 * reads them when it builds reports.
 */
package ad.bid

/**
 * 广告价格信息
 */
abstract class AdPriceInfo(
    /** 加载成功 */
    val loadSuc: Boolean
) {

    /**
     * 错误码
     */
    var errorCode: Int? = null

    /**
     * 错误信息
     */
    var errorMsg: String? = null

    /**
     * 实际广告id
     */
    var source: String? = null

    /**
     * 实际广告名称
     */
    var adSourceName: String? = null

    /**
     * 竞价ecpm
     */
    var bidEcpm: Double = -1.0
        private set

    /**
     * 最终ecpm
     */
    var finalEcpm: Double = -1.0
        private set

    /**
     * 实际广告id
     */
    fun adSource(): String? = source

    fun updateBidEcpm(price: Double) {
        bidEcpm = price
    }

    fun updateFinalEcpm(ecpm: Double) {
        finalEcpm = ecpm
    }

    /**
     * 释放广告
     */
    abstract fun release()
}
