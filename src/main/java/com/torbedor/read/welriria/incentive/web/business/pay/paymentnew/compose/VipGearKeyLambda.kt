package com.torbedor.read.welriria.incentive.web.business.pay.paymentnew.compose

import app.cashier.mock.CashierUiState

/** Computes the lazy-list key of a gear from its index and state. */
internal class VipGearKeyLambda(
    private val key: (Int, Any) -> Any,
    private val items: List<CashierUiState>,
) : (Int) -> Any {
    /**
     * The key sees both position and state, and an index past items throws.
     */
    override fun invoke(index: Int): Any = key(index, items[index])
}
