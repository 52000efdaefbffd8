/*
 * Listener for a payment dialog: implementers must handle payment success, failure with a code and
 * message, and interaction changes, while showDialog and onDismiss default to doing nothing.
 */
package app.payment.callback

import androidx.appcompat.app.AppCompatDialogFragment
import app.billing.pricing.PaymentInfo

interface PaymentDialogListener {
    fun showDialog(
        fragment: AppCompatDialogFragment,
        callback: (index: Int) -> Unit,
        loadCallback: (index: Boolean) -> Unit
    ) = Unit

    fun onPaySuccess(paymentInfo: PaymentInfo)

    fun onPayFailed(paymentInfo: PaymentInfo, code: String, msg: String)

    fun onDismiss() = Unit

    fun onInteractionChanged(hasInteraction: Boolean)
}
