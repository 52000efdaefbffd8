/*
 * Renders a cashier list item as a composable lambda over LazyItemScope: a 24 dp spacer, then a
 * tip row with a toggle. It estimates in dp the height of the cashier content and the height left
 * for the gear list. It then seeds the toggle with whether the content fits. Toggling stores the
 * new value and launches scrollToGearItem on the given coroutine scope for the item at index.
 */
package com.torbedor.read.welriria.incentive.web.business.pay.paymentnew.compose

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.cashier.mock.CashierUiState
import app.cashier.mock.PvTipUiState
import resources.StringRes
import cashier.PvCashierData
import cashier.PvLordeRexSimpleData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private class VipBenefitsCashierItem(
    private val model: PvCashierViewModel,
    private val benefits: List<CashierUiState>,
    private val dramas: List<PvLordeRexSimpleData>,
    private val cashierData: PvCashierData,
    private val coroutineScope: CoroutineScope,
    private val listState: LazyListState,
    private val index: Int
) : @Composable (LazyItemScope) -> Unit {

    @Composable
    override fun invoke(scope: LazyItemScope) {
        Spacer(Modifier.height(24.dp))

        val screenH = LocalConfiguration.current.screenHeightDp.dp
        val benefitsH = if (benefits.isNotEmpty()) 120.dp else 0.dp
        val dividerH = 24.dp
        // The benefits and dramas sections add 120 dp and 252 dp only when they are non-empty.
        // With both present, mainH = 165 + 120 + 24 + 114 = 423 and cashierTotalH = 423 + 252 + 24
        // + 102 = 801.
        val mainH = 165.dp + benefitsH + dividerH + 114.dp
        val dramasH = if (dramas.isNotEmpty()) 252.dp else 0.dp
        val paddingH = 24.dp
        val buttonH = 48.dp + 54.dp
        val cashierTotalH = mainH + dramasH + paddingH + buttonH
        // The pay ways block counts at most three pay ways, at 36 dp each, plus 4 dp gaps and 8
        // dp. For example, three or more pay ways give 108 + 8 + 8 = 124, so gearListH = screenH -
        // (104 + 124) - 20 = screenH - 248 dp.
        val gearListH = screenH - (104.dp + (if (model.getCurrentGear()?.payWays.orEmpty().isEmpty()) 0.dp else ((36.dp * model.getCurrentGear()?.payWays.orEmpty().size.coerceAtMost(
            3
        )) + 4.dp * (model.getCurrentGear()?.payWays.orEmpty().size.coerceAtMost(3) - 1).coerceAtLeast(
            0
        ) + 8.dp))) - 20.dp
        // True while the cashier content fits into the space left above the gear list
        val useWeight =
            remember(cashierData.ixdaTraList, cashierTotalH < gearListH) { mutableStateOf(cashierTotalH < gearListH) }
        Box(
            Modifier
                .padding(horizontal = 16.dp)
        ) {
            // The check state is rebuilt when ixdaTraList changes or the fit comparison flips,
            // and the user's toggle persists otherwise.
            PayTipItem(
                PvTipUiState(stringResource(StringRes.vipCashierTip)),
                useWeight.value,
                {
                    // The toggle value is stored before the scroll starts, and scrollToGearItem
                    // uses that same checked value to pick its delay.
                    useWeight.value = it
                    coroutineScope.launch {
                        scrollToGearItem(
                            it, listState, index
                        )
                    }
                },
                PaddingValues(12.dp),
                0.dp,
            )
        }
    }
}
