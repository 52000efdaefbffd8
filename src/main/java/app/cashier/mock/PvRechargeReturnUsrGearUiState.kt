/*
 * Wraps one returning-user gear as a cashier UI state, exposing it through CheckoutGearProvider.
 */
package app.cashier.mock

import com.torbedor.read.welriria.incentive.api.model.PvCheckoutGear

data class PvRechargeReturnUsrGearUiState(
    override val gear: PvCheckoutGear,
) : CashierUiState, CheckoutGearProvider
