/*
 * Renders one gear card of the VIP gear list for an index. It sets the discount flags from the
 * state's subtype and picks the width from the constructor flag. Every state must also be a
 * CheckoutGearProvider, whose gear is handed to the card.
 */
package com.torbedor.read.welriria.incentive.web.business.pay.paymentnew.compose

import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.cashier.mock.CheckoutGearProvider as PvGearUiState
import app.cashier.mock.CashierUiState
import app.cashier.mock.PvSubscribeRetainGearUiState
import app.cashier.mock.PvSubscribeReturnUsrGearUiState

/** Renders one gear card; positions are reported 1-based. */
internal class VipGearItemContent(
    private val items: List<CashierUiState>,
    private val model: PvCashierViewModel,
    private val fillParentWidth: Boolean,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val uiState = items[index]
        val isDiscount = uiState is PvSubscribeRetainGearUiState
        val isBackflow = uiState is PvSubscribeReturnUsrGearUiState
        // When fillParentWidth is set, the card is as wide as the lazy list's viewport; otherwise
        // it is a fixed 280dp.
        val width = if (fillParentWidth) {
            with(scope) {
                Modifier.fillParentMaxWidth()
            }
        } else {
            Modifier.width(280.dp)
        }
        // The cast throws ClassCastException for a state that is not a gear provider. Position is
        // 1-based, so index 0 is reported as 1.
        showVipGearCard(
            suffix = (uiState as PvGearUiState).gear,
            isDiscount = isDiscount,
            isBackflowDiscount = isBackflow,
            position = index + 1,
            cashierView = model,
            modifier = width,
        )
    }
}
