package app.cashier.mock

import com.torbedor.read.welriria.incentive.api.model.PvCheckoutGear

/**
 * 收银台：订阅挽留档位数据 UI。
 */
data class PvSubscribeRetainGearUiState(
    override val gear: PvCheckoutGear,
) : CashierUiState, CheckoutGearProvider
