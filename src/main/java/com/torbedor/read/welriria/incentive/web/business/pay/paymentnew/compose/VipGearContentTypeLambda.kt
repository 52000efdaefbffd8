package com.torbedor.read.welriria.incentive.web.business.pay.paymentnew.compose

import app.cashier.mock.CashierUiState

/** Gear items share no content type; the element is still read to keep the index check. */
internal class VipGearContentTypeLambda(
    private val items: List<CashierUiState>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        // Returning null places every gear item under the same default content type.
        return null
    }
}
