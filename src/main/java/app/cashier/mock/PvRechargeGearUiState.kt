/*
 * Wraps one recharge gear as a cashier UI state, exposing it through CheckoutGearProvider.
 */
package app.cashier.mock

import com.torbedor.read.welriria.incentive.api.model.PvCheckoutGear

data class PvRechargeGearUiState(
    override val gear: PvCheckoutGear,
) : CashierUiState, CheckoutGearProvider
