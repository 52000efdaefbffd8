/*
 * Turns each emitted selected gear into a third-party pay confirmation dialog. showPayConfirm
 * returns without action when the context is not a FragmentActivity, the cashier has no options,
 * the gear is null, or the gear has no pay ways. Otherwise it clears the model's selected gear and
 * shows the dialog. Both dialog callbacks call onRechargeConfirmed on the model and differ only in
 * the confirmed flag.
 */
package com.torbedor.read.welriria.incentive.web.business.pay.paymentnew.compose

import android.content.Context
import androidx.fragment.app.FragmentActivity
import app.cashier.mock.CashierView
import com.torbedor.read.welriria.incentive.api.model.PvCheckoutGear
import com.torbedor.read.welriria.incentive.api.model.PvThirdPayConfirmData
import pay.options.PvPayPageOptions
import kotlinx.coroutines.flow.FlowCollector

private class PayConfirmCollector(
    private val context: Context,
    private val cashierView: CashierView,
    private val model: PvCashierViewModel
) : FlowCollector<PvCheckoutGear?> {

    override suspend fun emit(value: PvCheckoutGear?) = showPayConfirm(value)

    private suspend fun showPayConfirm(gear: PvCheckoutGear?) {
        val activity = context as? FragmentActivity ?: return
        val options = cashierView.options ?: return
        val gearToConfirm = gear ?: return

        val rechargeType = model.rechargeTypeOf
        // Prefers the pay way matching model.rechargeTypeOf and falls back to the first one listed.
        val payMethod =
            gearToConfirm.payWays?.firstOrNull { it.rechargeType == rechargeType }
                ?: gearToConfirm.payWays?.firstOrNull()
                ?: return
        // The payment info is looked up by the chosen pay way's recharge type. This can differ
        // from model.rechargeTypeOf when the fallback pay way was picked.
        val paymentInfo = model.findPayMethod(payMethod.rechargeType)

        // The selection is cleared before the dialog opens, and gearToConfirm still holds the gear
        // for the dialog data and callbacks.
        model.clearSelectedGear()
        // isReturnUsrGear is true only when the gear equals model.returnGearOf. Both callbacks
        // fall back to gearToConfirm when the dialog hands back null.
        PvThirdPayConfirmDialog.show(
            supportFragmentManager = activity.supportFragmentManager,
            data = PvThirdPayConfirmData(
                gear = gearToConfirm,
                payWay = payMethod,
                payMethodInfo = paymentInfo,
                isReturnUsrGear = model.returnGearOf == gearToConfirm
            ),
            onConfirm = { gear -> onConfirmGear(model, activity, options, cashierView, gear ?: gearToConfirm) },
            onCancel = { gear -> onCancelGear(model, activity, options, cashierView, gear ?: gearToConfirm) }
        )
    }

    /**
     * isHalf is read from cashierView.isCashierVisible when the callback runs, not when the dialog
     * was opened.
     */
    private fun onConfirmGear(
        model: PvCashierViewModel,
        activity: FragmentActivity,
        options: PvPayPageOptions,
        cashierView: CashierView,
        gear: PvCheckoutGear
    ) = model.onRechargeConfirmed(
        confirmed = true,
        activity = activity,
        options = options,
        isHalf = cashierView.isCashierVisible
    )

    private fun onCancelGear(
        model: PvCashierViewModel,
        activity: FragmentActivity,
        options: PvPayPageOptions,
        cashierView: CashierView,
        gear: PvCheckoutGear
    ) = model.onRechargeConfirmed(
        confirmed = false,
        activity = activity,
        options = options,
        isHalf = cashierView.isCashierVisible
    )
}
