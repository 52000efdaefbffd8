package app.cashier.mock

import com.torbedor.read.welriria.incentive.api.model.PvCheckoutGear

/**
 * 收银台：订阅回流用户档位数据 UI。
 */
data class PvSubscribeReturnUsrGearUiState(
    override val gear: PvCheckoutGear,
) : CashierUiState, CheckoutGearProvider
