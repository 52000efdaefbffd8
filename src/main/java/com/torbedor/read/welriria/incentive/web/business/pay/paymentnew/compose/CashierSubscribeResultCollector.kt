/*
 * For each non-null failure value, clears the stored failure and asks the login-bind provider to
 * show a bind dialog. If that dialog is shown, the pending payment is handled later from its
 * callback. Otherwise it is handled at once.
 */
package com.torbedor.read.welriria.incentive.web.business.pay.paymentnew.compose

import android.content.Context
import androidx.fragment.app.FragmentActivity
import account.LoginBindProvider
import app.account.LoginSource
import app.billing.pricing.PaymentInfo
import app.cashier.mock.CashierView
import app.track.ParentTrack
import app.track.Trackable
import kotlinx.coroutines.flow.FlowCollector
import pay.options.PvPayPageOptions

internal class CashierSubscribeResultCollector(
    private val context: Context,
    private val view: CashierView,
    private val trackable: Trackable?,
    private val options: PvPayPageOptions?,
) : FlowCollector<PaymentInfo?> {

    private fun completeSubscribeDismiss(options: PvPayPageOptions?, view: CashierView) {
        // With null options, the bind dialog's callback does nothing, so the pending payment is
        // not handled on that path.
        if (options != null) {
            view.viewModel.handlePendingPayment(view)
        }
    }

    override suspend fun emit(value: PaymentInfo?) {
        val activity = context as? FragmentActivity ?: return
        value ?: return
        view.viewModel.clearPaymentFailure()
        // The == true check turns a missing provider, or a null or false result, into false, so
        // the pending payment is still handled directly.
        val didHandleBinding = LoginBindProvider.provider?.showLoginBindDialogIfNeed(
            activity.supportFragmentManager,
            LoginSource.RechargeSource,
            trackable as? ParentTrack
        ) {
            completeSubscribeDismiss(options, view)
        } == true
        if (!didHandleBinding) {
            view.viewModel.handlePendingPayment(view)
        }
    }
}
