package com.torbedor.read.welriria.incentive.web.business.pay.paymentnew.compose

import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleResumeEffect
import androidx.lifecycle.compose.LocalLifecycleOwner
import app.cashier.mock.CashierUiState
import app.cashier.mock.PvSubscribeRetainGearUiState
import app.cashier.mock.PvSubscribeReturnUsrGearUiState
import app.cashier.mock.PvTipUiState
import app.cashier.mock.PvTitleUiState
import app.cashier.mock.PvRechargeGearUiState
import app.cashier.mock.PvRechargeRetainGearUiState
import app.cashier.mock.PvRechargeReturnUsrGearUiState
import app.cashier.mock.PvSubscribeGearUiState
import kotlinx.coroutines.flow.distinctUntilChanged
import track.TrackLocals

@Composable
fun CashierItemDispatcher(uiState: CashierUiState) {
    // Any state type not listed here renders nothing.
    when (uiState) {
        is PvTipUiState -> tipItem(uiState)
        is PvTitleUiState -> payTitleItem(uiState)
        is PvRechargeGearUiState -> rechargeGearItem(uiState)
        is PvRechargeRetainGearUiState -> RechargeRetainGearItem(uiState)
        is PvRechargeReturnUsrGearUiState -> rechargeReturnUsrGearItem(uiState)
        is PvSubscribeGearUiState -> SubscribeGearItem(uiState)
        is PvSubscribeRetainGearUiState -> SubscribeRetainGearItem(uiState)
        is PvSubscribeReturnUsrGearUiState -> SubscribeReturnUsrGearItem(uiState)
        else -> { /*Not support*/ }
    }
}

@Composable
private fun SubscribeGearItem(uiState: PvSubscribeGearUiState) {
    // The retain variant sets the first flag and the return-user variant sets the second; the
    // plain gear sets neither.
    PaySubscribeCardItem(uiState.gear, false, false)
}

@Composable
private fun SubscribeRetainGearItem(uiState: PvSubscribeRetainGearUiState) {
    PaySubscribeCardItem(uiState.gear, true, false)
}

@Composable
private fun SubscribeReturnUsrGearItem(uiState: PvSubscribeReturnUsrGearUiState) {
    PaySubscribeCardItem(uiState.gear, false, true)
}

@Composable
private fun ExposeTrackEffect(
    gridState: LazyGridState,
    items: List<CashierUiState>,
) {
    val trackable = TrackLocals.localTrackable.current
    val cashierView = LocalCashierScreenOwner.current
    val lifecycleState by LocalLifecycleOwner.current.lifecycle.currentStateFlow.collectAsState()

    val rechargeType2 = cashierView.viewModel.rechargeType2
    // Seeded with rechargeType2, so the item keyed rechargeType2 qualifies until another item is
    // recorded.
    var lastVisibleIndex by remember { mutableStateOf(rechargeType2) }

    val exposedIndexes = remember { mutableSetOf<Int>() }

    // Pause 时清空已曝光集合
    LifecycleResumeEffect(items) {
        onPauseOrDispose {
            // Clearing on pause, or when items changes, lets every item be reported again after
            // the next resume.
            exposedIndexes.clear()
        }
    }

    // 可见项变化时上报曝光
    LaunchedEffect(gridState, items, lifecycleState, rechargeType2) {
        snapshotFlow { gridState.layoutInfo.visibleItemsInfo }
            .distinctUntilChanged()
            .collect { visibleItems ->
                if (lifecycleState != Lifecycle.State.RESUMED) return@collect

                visibleItems.forEach { info ->
                    val index = info.index
                    if (exposedIndexes.contains(index)) return@forEach
                    // Zero-sized entries are not laid out yet and are not counted as exposed.
                    if (info.size.width == 0 || info.size.height == 0) return@forEach
                    // Layout info can still hold indexes from a longer, older list.
                    if (index >= items.size) return@forEach
                    val gear = when (val item = items[index]) {
                        is PvRechargeGearUiState -> item.gear
                        is PvRechargeRetainGearUiState -> item.gear
                        is PvRechargeReturnUsrGearUiState -> item.gear
                        is PvSubscribeGearUiState -> item.gear
                        is PvSubscribeRetainGearUiState -> item.gear
                        is PvSubscribeReturnUsrGearUiState -> item.gear
                        else -> null
                    }
                    // paramsJson and the op tracking fields derived from it are only sent in
                    // become-TVip review mode.
                    val opParams = if (cashierView.isBecomeTVipReview()) gear?.paramsJson else null
                    // Only items that pass this check are added to exposedIndexes. Other items are
                    // reported again each time the visible list changes.
                    val isGp1 = cashierView.isRechargePack() && (info.key != rechargeType2 || lastVisibleIndex == rechargeType2) && gear?.skuId.isNullOrEmpty().not()
                    if (isGp1) {
                        exposedIndexes.add(index)
                        // A non-Int key falls back to the grid index.
                        lastVisibleIndex = info.key as? Int ?: index
                    }
                    PayReportHelper.reportGoodsExposeInfo(
                        trackable = trackable,
                        scene = PurchaseScene.fromRechargeType(cashierView.rechargeType1()).scene,
                        recomDpExt = cashierView.buildRecomDpExt(),
                        typeId = if (isGp1) TypeId.GP else null,
                        typeValue = if (isGp1) gear?.skuId else null,
                        trackInfo = opParams?.opTrackInfo(),
                        trackClick = opParams?.trackClick(),
                        exId = opParams?.opExid(),
                        paramsJson = opParams
                    )
                }
            }
    }
}
