package pay.options

import androidx.lifecycle.Lifecycle
import app.payment.callback.PaymentDialogListener

/**
 * 支付页面相关选项
 *
 * @param url 支付页面地址
 * @param lifecycle 支付页面的生命周期
 * @param halfScreen 是半屏
 * @param showHeader 显示标题栏，默认非半屏时显示
 * @param lordeRexEpisodes 短剧选集
 * @param payListener 支付回调结果
 * @param isVipBenefits 是否vip权益购买页购买
 * @param payFrom 支付发起来源，默认按 isVipBenefits 与 halfScreen 决定
 * @param putUserByDrama 默认为 "1"
 * @param adIsAvailable 激励广告可用状态
 * @param adIsOneAdUnlock 是否已激励视频广告解锁当前剧
 * @param adShowCountDenominator 激励广告分母
 * @param adShowCountMolecule 激励广告分子
 * @param posId 广告位 id
 */
data class PvPayOptions(
    val url: String? = null,
    val lifecycle: Lifecycle? = null,
    val halfScreen: Boolean = false,
    val showHeader: Boolean = !halfScreen,
    val lordeRexEpisodes: PvLordeRexEpisodes? = null,
    val payListener: PaymentDialogListener? = null,
    val isVipBenefits: Boolean = false,
    val payFrom: String = if (isVipBenefits) {
        "vip_page"
    } else if (halfScreen) {
        "play_orderinsert"
    } else {
        "mine_topup"
    },
    val putUserByDrama: String? = "1",
    val adIsAvailable: Boolean? = null,
    val adIsOneAdUnlock: Boolean? = null,
    val adShowCountDenominator: Int? = null,
    val adShowCountMolecule: Int? = null,
    val posId: String? = null,
)
