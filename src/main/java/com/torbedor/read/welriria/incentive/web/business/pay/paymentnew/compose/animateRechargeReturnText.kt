/*
 * Sets the rolling text, animating only when the gear is the model's current gear and a change
 * animation is pending.
 */
package com.torbedor.read.welriria.incentive.web.business.pay.paymentnew.compose

import com.yy.mobile.rollingtextview.RollingTextView
import com.torbedor.read.welriria.incentive.api.model.PvCheckoutGear

/** Updates rolling text and consumes one-shot change animation flag when applied. */
internal fun animateRechargeReturnText(
    model: PvCashierViewModel,
    gear: PvCheckoutGear,
    view: RollingTextView,
    text: String,
) {
    val shouldAnimateChange = model.getCurrentGear() == gear && model.shouldAnimateReturnChange()
    view.setText(text, shouldAnimateChange)
    // Consuming the flag only after an animated set keeps it pending for the current gear's next
    // update.
    if (shouldAnimateChange) {
        model.consumeReturnChangeAnimation()
    }
}
