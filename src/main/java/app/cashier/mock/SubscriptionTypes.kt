/*
 * Maps page options to a label: "subscription" when isVipBenefits is true, otherwise null.
 */
package app.cashier.mock

import pay.options.PvPayPageOptions

private fun PvPayPageOptions.subscriptionLabelOrNull(): String? {
    return if (isVipBenefits) "subscription" else null
}

fun PvPayPageOptions.subscriptionLabel(): String? {
    return subscriptionLabelOrNull()
}
