package com.torbedor.read.welriria.incentive.web.business.pay.paymentnew.compose

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import app.cashier.mock.CashierUiState

/**
 * Lazy grid span mapper.
 *
 * Maps an item index to the [GridItemSpan] that [spanOf] gives for the item at that index.
 */
internal class CashierItemsSpanMapper(
    private val spanOf: (LazyGridItemSpanScope, Any?) -> GridItemSpan,
    private val items: List<CashierUiState>
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    /**
     * The index must be within items or the lookup throws. scope is passed through unchanged, so
     * spanOf can read maxLineSpan.
     */
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan = spanOf(scope, items[index])
}
