package com.torbedor.read.welriria.incentive.web.business.pay.paymentnew.compose

import app.cashier.mock.CashierUiState

/**
 * Lazy grid key mapper.
 *
 * Maps an item index to the key that [keyOf] gives for the item at that index.
 */
internal class CashierItemsKeyMapper(
    private val keyOf: (Any?) -> Any,
    private val items: List<CashierUiState>
) : (Int) -> Any {
    /**
     * An index outside items throws. keyOf must return a non-null key.
     */
    override fun invoke(index: Int): Any = keyOf(items[index])
}
