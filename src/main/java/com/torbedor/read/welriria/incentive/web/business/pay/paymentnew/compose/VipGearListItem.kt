/*
 * Hosts the whole VIP gear section as a single lazy-list item. It forwards the gear states, the
 * view model and the list state held by the instance to showVipGearSection.
 */
package com.torbedor.read.welriria.incentive.web.business.pay.paymentnew.compose

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import app.cashier.mock.CashierUiState

/** List item hosting the VIP gear section. */
internal class VipGearListItem(
    private val list: List<CashierUiState>,
    private val model: PvCashierViewModel,
    private val state: LazyListState,
) {
    @Composable
    fun renderGearList(scope: LazyItemScope) {
        showVipGearSection(
            list = list,
            model = model,
            state = state,
        )
    }
}
