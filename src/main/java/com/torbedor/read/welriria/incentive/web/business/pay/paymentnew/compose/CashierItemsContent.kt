/*
 * Adapts a fixed list of cashier UI states to a lazy grid item callback for rendering.
 */
package com.torbedor.read.welriria.incentive.web.business.pay.paymentnew.compose

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import app.cashier.mock.CashierUiState

/**
 * Renders the item at the given index with [CashierItemDispatcher].
 */
internal class CashierItemsContent(
    private val items: List<CashierUiState>
) {
    @Composable
    fun renderItem(scope: LazyGridItemScope, index: Int) {
        // Indexes the list directly, so index must lie within the list's bounds.
        CashierItemDispatcher(items[index])
    }
}
