package com.torbedor.read.welriria.incentive.web.business.pay.paymentnew.compose

import app.cashier.mock.CashierUiState

/**
 * Lazy grid content type mapper.
 *
 * Maps an item index to the content type that [typeOf] gives for the item at that index.
 */
internal class CashierItemsContentTypeMapper(
    private val typeOf: (Any?) -> Any?,
    private val items: List<CashierUiState>
) : (Int) -> Any? {
    /**
     * Unlike the key mapper, this allows a null content type. An out-of-range index still throws.
     */
    override fun invoke(index: Int): Any? = typeOf(items[index])
}
