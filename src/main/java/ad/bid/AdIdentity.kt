package ad.bid

/**
 * 广告身份信息接口
 */
interface AdIdentity {

    /**
     * 广告标识，上报为 ad_type
     */
    val adUnitId: String

    /**
     * 广告平台类型
     */
    val platform: String
}
