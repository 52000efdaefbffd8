/*
 * Wraps the payment method list under payment_info in the old cashier payload.
 */
package cashier

import com.google.gson.annotations.SerializedName
import com.torbedor.read.welriria.incentive.api.model.PvCashierPaymentMethod

/**
 * The list defaults to empty rather than null.
 */
data class PvCashierPaymentInfo(
    @SerializedName("pay_list")
    val payList: List<PvCashierPaymentMethod> = listOf()
)
