/*
 * Handles each non-null PaymentInfo by clearing the view model's stored payment result and showing
 * the PayPal subscription success dialog. The dialog's close callback passes the view to the view
 * model's pending-payment close handling.
 */
package com.torbedor.read.welriria.incentive.web.business.pay.paymentnew.compose

import android.content.Context
import androidx.fragment.app.FragmentActivity
import app.billing.pricing.PaymentInfo
import app.cashier.mock.CashierView
import com.torbedor.read.welriria.incentive.web.business.business.PvPayPalSubSuccessDialog
import kotlinx.coroutines.flow.FlowCollector

internal class CashierPayPalSubSuccessCollector(
    private val context: Context,
    private val view: CashierView,
) : FlowCollector<PaymentInfo?> {

    private fun closePayPalSubSuccess(view: CashierView) {
        view.viewModel.handlePendingPaymentClose(view)
    }

    override suspend fun emit(value: PaymentInfo?) {
        val activity = context as? FragmentActivity ?: return
        value ?: return
        // This runs only after both guards pass, so a null value or a non-activity context leaves
        // the stored result in place.
        view.viewModel.clearPaymentResult()
        PvPayPalSubSuccessDialog.show(activity.supportFragmentManager) {
            closePayPalSubSuccess(view)
        }
    }
}
