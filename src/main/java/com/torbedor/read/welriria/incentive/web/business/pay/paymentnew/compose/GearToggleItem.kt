/*
 * Renders a toggle tip row in the cashier grid, taking its text from the view's visibility flag
 * and passing toggle changes, together with the grid state, to an optional callback.
 */
package com.torbedor.read.welriria.incentive.web.business.pay.paymentnew.compose

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import app.cashier.mock.CashierView
import app.cashier.mock.PvTipUiState
import app.theme.StringRes2

internal class GearToggleItem(
    private val view: CashierView,
    private val selected: Boolean,
    private val callback: ((expand: Boolean, lazyGridState: LazyGridState) -> Unit)?,
    private val state: LazyGridState
) {
    @Composable
    fun renderItem(scope: LazyGridItemScope) {

        // Only an explicit true picks the visible text; false or null both pick the hidden text.
        val tipState = PvTipUiState(
            if (view.isCashierVisible == true) stringResource(id = StringRes2.cashierVisibleToggleText) else stringResource(id = StringRes2.cashierHiddenToggleText)
        )
        // Remembered per callback and state so the lambda stays stable across recompositions; with
        // a null callback, toggling does nothing.
        val onToggle: (Boolean) -> Unit = remember(callback, state) { { value -> callback?.invoke(value, state) } }
        PayTipItem(
            tipState,
            selected,
            onToggle
        )
    }
}
