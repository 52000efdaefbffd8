package ad.bid

import adrequest.AdRequestOption

/**
 * 广告回调接口
 */
interface AdCallback {
    /**
     * 广告加载失败回调
     *
     * @param code 错误码
     * @param msg 错误信息
     * @param domain 错误域
     * @param opt 广告请求配置
     */
    fun onAdFailed(code: Int, msg: String, domain: String, opt: AdRequestOption)

    /**
     * 广告加载成功回调
     * @param adId 广告id
     * @param peizhiId 配置id
     * @param reqId 广告请求ID
     * @param source 广告来源
     */
    fun onAdLoaded(adId: String, peizhiId: String, reqId: String, source: String?)

    /**
     * 广告开始请求回调
     * @param opt 广告请求配置
     */
    fun onAdRequest(opt: AdRequestOption)

    /**
     * 广告关闭回调
     */
    fun onAdClosed()

    /**
     * 广告激励回调
     * @param type 激励类型
     * @param amount 激励数量
     */
    fun onReward(type: String, amount: Int)

    /**
     * 广告竞价成功回调
     * @param price 竞价成功金额
     */
    fun onPriceWin(price: Double)

}
