package app.ads

import app.billing.pricing.PaymentInfo

/**
 * 支付回调接口
 */
interface PaymentCallback {
    /**
     * 支付成功
     */
    fun onPaymentSuccess(paymentInfo: PaymentInfo)

    /**
     * 支付失败
     */
    fun onPaymentFailed(paymentInfo: PaymentInfo, code: Int, mag: String?)
}
