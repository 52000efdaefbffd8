/*
 * Each method registers a lambda for a payment page: either an event handler, or a supplier of a
 * value such as page options, a Trackable or the interaction-enabled flag.
 */
package app.payment.callback

import app.track.Trackable
import pay.options.PvPayPageOptions

interface PaymentCallbacks {
    fun onVisibilityChanged(block: (isVisible: Boolean) -> Unit)
    fun isInteractionEnabled(block: () -> Boolean?)
    fun onResultChanged(block: (result: Boolean) -> Unit)
    fun onShowPaymentResult(block: () -> PvPayPageOptions)
    fun onTimeUpdated(block: (time: Long) -> Unit)
    fun onNavigate(block: () -> Trackable)
    fun onClose(block: () -> Unit)
}
