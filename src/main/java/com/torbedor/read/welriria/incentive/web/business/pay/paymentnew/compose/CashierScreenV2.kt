/*
 * Builds the cashier screen. It starts collectors for three view-model flows, shows an error state
 * when the view has no options, and otherwise provides the CashierView through
 * LocalCashierScreenOwner before choosing the VIP benefits, half or full layout. It also runs the
 * retain dialog flow, which saves retain info and opens a gear dialog chosen by source type. The
 * tracking event names use the same layout priority.
 */
package com.torbedor.read.welriria.incentive.web.business.pay.paymentnew.compose

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager

import app.billing.pricing.PaymentInfo
import app.cashier.mock.CashierView
import app.theme.EvaTrack.LocalTrackable
import cashier.PvCashierData
import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.business.resource.component.StateError
import com.torbedor.read.welriria.incentive.api.model.PvNewRetainPayInfo
import com.torbedor.read.welriria.incentive.web.business.business.PvInAppPayWithMethodsDialog
import com.torbedor.read.welriria.incentive.web.business.business.PvLimitedOfferPayDialog
import pay.options.PvPayPageOptions
import pay.retention.RetentionPayConfig

/**
 * Reading this outside a provider throws through error(), so RetainDialog and
 * CashierScreenDispatcher must be composed inside CashierScreen's CompositionLocalProvider.
 */
internal val LocalCashierScreenOwner = staticCompositionLocalOf<CashierView> {
    error(
        "收银台页面 ScreenOwner 未初始化"
    )
}

/** The cashier screen of a half or full cashier fragment. */
@Composable
fun CashierScreenWithOwner(host: CashierView) = CashierScreen(host)

@Composable
private fun CashierScreen(view: CashierView) {
    val context = LocalContext.current
    val options = view.options
    // Each LaunchedEffect is keyed on view, so its collection restarts only when a different
    // CashierView is passed and is cancelled when this screen leaves composition.
    LaunchedEffect(view) {
        view.viewModel.paymentResult.collect(CashierPayPalSubSuccessCollector(context, view))
    }
    val trackable = LocalTrackable.current
    // Because the key is only view, this collector keeps the trackable and options captured when
    // the effect started, even if they change later.
    LaunchedEffect(view) {
        view.viewModel.paymentFailure.collect(CashierSubscribeResultCollector(context, view, trackable, options))
    }
    LaunchedEffect(view) {
        view.viewModel.selectedGear.collect(CashierThirdPayCollector(context, view))
    }
    // The collectors above are already running when options is null. The third-pay collector then
    // returns early, and the other two collectors still act.
    if (options == null) {
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
            StateError {
                view.setHasInteraction(false)
            }
        }
        return
    }
    CompositionLocalProvider(LocalCashierScreenOwner provides view) {
        CashierScreenDispatcher(options)
    }
}

@Composable
private fun CashierScreenDispatcher(options: PvPayPageOptions) {
    val view = LocalCashierScreenOwner.current
    // VIP benefits takes priority even when the cashier is visible. After that, isCashierVisible
    // chooses the half layout over the full one. getClickTrackEvent and getTrackEvent follow the
    // same order.
    if (options.isVipBenefits) {
        PvVipBenefitsCashierScreen(options)
        return
    }
    if (view.isCashierVisible) {
        HalfCashierScreen(options)
        return
    }
    FullCashierScreen(options)
}

@Composable
internal fun RetainDialog(viewModel: PvCashierViewModel, onDismiss: () -> Unit) {
    // Nothing renders unless a retain source is set. When both are set, retainPayInfo takes
    // priority for the log type, the gearId and the dialog that is opened.
    if (viewModel.retainPayInfo == null && viewModel.pendingRetainInfoOf == null) {
        return
    }
    val pendingRetain = viewModel.retainPayInfo
    val gearId = pendingRetain?.gear?.gearId ?: viewModel.pendingRetainInfoOf?.gear?.gearId
    val type = if (pendingRetain != null) "退出拦截" else "支付失败"
    PvLOG.logDebug("casher_center", "[挽留][展示] RetainDialog 开始渲染 type=$type gearId=$gearId")

    // This runs after every successful composition of this dialog, so the shown flag is set again
    // on each recomposition.
    SideEffect {
        viewModel.setRechargeRetainShown(true)
    }

    val context = LocalContext.current
    val view = LocalCashierScreenOwner.current
    // The effect restarts whenever either retain source changes, so each new value can open
    // another dialog.
    LaunchedEffect(viewModel.retainPayInfo, viewModel.pendingRetainInfoOf) {
        val activity = context as? FragmentActivity ?: return@LaunchedEffect
        // The countdown comes only from retainPayInfo. On the pending path, null is passed to
        // canShowRetentionPay.
        val retainTime = viewModel.retainPayInfo?.gear?.countDown
        if (!RetentionPayConfig.canShowRetentionPay(retainTime?.toLong())) {
            return@LaunchedEffect
        }
        if (viewModel.retainPayInfo != null) {
            val fragmentManager = activity.supportFragmentManager
            val retainPayInfo = viewModel.retainPayInfo!!
            showRetainDialog(
                fragmentManager = fragmentManager,
                data = retainPayInfo,
                cashierData = null,
                payListener = { isSuccess, message ->
                    viewModel.onPaymentResult(isSuccess, message ?: PaymentInfo(), view)
                },
                dismissListener = { isPurchased, selectedGearId ->
                    if (!isPurchased && selectedGearId > 1) {
                        // This reads viewModel.retainPayInfo when the dialog is dismissed, not the
                        // value captured above. It runs only when nothing was bought and the
                        // selected id is above 1. For example, an id of 1 goes straight to
                        // onDismiss.
                        RetentionPayConfig.saveRetainPayInfo(viewModel.retainPayInfo)
                        viewModel.tryInsertRetainGearToUiList(view.options)
                    }
                    onDismiss()
                },
            )
            return@LaunchedEffect
        }
        if (viewModel.pendingRetainInfoOf == null) {
            return@LaunchedEffect
        }
        // The pending path needs cashier data. If there is none, no dialog opens.
        val cashierData = viewModel.getCashierData() ?: return@LaunchedEffect
        val fragmentManager = activity.supportFragmentManager
        val pendingRetainInfo = viewModel.pendingRetainInfoOf!!
        showRetainDialog(
            fragmentManager = fragmentManager,
            data = pendingRetainInfo,
            cashierData = cashierData,
            payListener = { isSuccess, message ->
                viewModel.onPaymentResult(isSuccess, message ?: PaymentInfo(), view)
            },
            dismissListener = { isPurchased, selectedGearId ->
                if (!isPurchased && selectedGearId > 1) {
                    RetentionPayConfig.saveRetainPayInfo(viewModel.pendingRetainInfoOf)
                    viewModel.tryInsertRetainGearToUiList(view.options)
                }
                onDismiss()
            },
        )
    }
}

private fun showRetainDialog(
    fragmentManager: FragmentManager,
    data: PvNewRetainPayInfo,
    cashierData: PvCashierData?,
    payListener: (Boolean, PaymentInfo?) -> Unit,
    dismissListener: (Boolean, Long) -> Unit,
) {
    // A copy of the info is saved before the dialog is shown, so the stored record is a separate
    // object from the one passed to the dialog.
    RetentionPayConfig.saveRetainPayInfo(data.copy())
    showRetainGearDialog(fragmentManager, data, cashierData, payListener, dismissListener)
}

/** The retain gear's own dialog: only source types 1050 and 1060 open one. Only 1050 receives cashierData. */
internal fun showRetainGearDialog(
    fragmentManager: FragmentManager,
    data: PvNewRetainPayInfo,
    cashierData: PvCashierData?,
    payListener: (Boolean, PaymentInfo?) -> Unit,
    dismissListener: (Boolean, Long) -> Unit,
) {
    // For any other source type, only a warning is logged, so neither listener fires and
    // RetainDialog's onDismiss is never called.
    when (data.gear.sourceType) {
        1050 -> PvInAppPayWithMethodsDialog.show(fragmentManager, data, cashierData, payListener, dismissListener)
        1060 -> PvLimitedOfferPayDialog.show(fragmentManager, data, payListener, dismissListener)
        else -> PvLOG.logWarn("Cashier_retain", "挽留档位类型不支持")
    }
}

/**
 * Null options count as not VIP.
 */
internal fun CashierView.getClickTrackEvent(): String =
    when {
        options?.isVipBenefits == true -> "click_vip_content"
        isCashierVisible -> "click_cashier_content"
        else -> "click_recharge_content"
    }

internal fun CashierView.getTrackEvent(): String =
    when {
        options?.isVipBenefits == true -> "get_vip_content"
        isCashierVisible -> "get_cashier_content"
        else -> "get_recharge_content"
    }
