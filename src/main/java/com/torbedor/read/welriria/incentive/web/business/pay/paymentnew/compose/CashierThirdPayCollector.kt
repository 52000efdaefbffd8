/*
 * Turns each non-null selected gear into a third-party payment confirmation. It picks a pay way,
 * looks up that method's info, clears the selection and shows PvThirdPayConfirmDialog. Both
 * confirm and cancel call onRechargeConfirmed, with confirmed set to true or false. Nothing
 * happens when the context is not a FragmentActivity, the view has no options, or the gear is
 * null.
 */
package com.torbedor.read.welriria.incentive.web.business.pay.paymentnew.compose

import android.content.Context
import androidx.fragment.app.FragmentActivity
import app.cashier.mock.CashierView
import com.torbedor.read.welriria.incentive.api.model.PvCheckoutGear
import com.torbedor.read.welriria.incentive.api.model.PvThirdPayConfirmData
import kotlinx.coroutines.flow.FlowCollector
import pay.options.PvPayPageOptions

internal class CashierThirdPayCollector(
    private val context: Context,
    private val view: CashierView,
) : FlowCollector<PvCheckoutGear?> {

    private fun onThirdPayConfirmed(
        view: CashierView,
        activity: FragmentActivity,
        options: PvPayPageOptions,
        gear: PvCheckoutGear,
    ) {
        view.viewModel.onRechargeConfirmed(
            confirmed = true,
            activity = activity,
            options = options,
            isHalf = view.isCashierVisible
        )
    }

    private fun onThirdPayCancelled(
        view: CashierView,
        activity: FragmentActivity,
        options: PvPayPageOptions,
        gear: PvCheckoutGear,
    ) {
        view.viewModel.onRechargeConfirmed(
            confirmed = false,
            activity = activity,
            options = options,
            isHalf = view.isCashierVisible
        )
    }

    override suspend fun emit(value: PvCheckoutGear?) {
        val activity = context as? FragmentActivity ?: return
        val options = view.options ?: return
        val gear = value ?: return
        val rechargeType = view.viewModel.rechargeTypeOf
        // For example, with payWays of type 2 and then type 5 and a current rechargeType of 5, the
        // second is chosen. If the rechargeType is 7, the first is chosen. Null or empty payWays
        // return here, before the selection is cleared.
        val payMethod = gear.payWays?.firstOrNull { it.rechargeType == rechargeType } ?: gear.payWays?.firstOrNull() ?: return
        val paymentInfo = view.viewModel.findPayMethod(payMethod.rechargeType)
        view.viewModel.clearSelectedGear()
        PvThirdPayConfirmDialog.show(
            supportFragmentManager = activity.supportFragmentManager,
            data = PvThirdPayConfirmData(
                gear = gear,
                payWay = payMethod,
                payMethodInfo = paymentInfo,
                isReturnUsrGear = view.viewModel.returnGearOf == gear
            ),
            onConfirm = { onThirdPayConfirmed(view, activity, options, it ?: gear) },
            onCancel = { onThirdPayCancelled(view, activity, options, it ?: gear) }
        )
    }
}
