/*
 * Holds one retention PvCheckoutGear as a CashierUiState; data-class equality compares that gear.
 */
package app.cashier.mock

import com.torbedor.read.welriria.incentive.api.model.PvCheckoutGear

data class PvRechargeRetainGearUiState(
    override val gear: PvCheckoutGear,
) : CashierUiState, CheckoutGearProvider
