/*
 * Shows the payment dialog through the listener, then dismisses the dialog returned by the lambda,
 * unless the view model asks to keep the ad dialog.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player

import androidx.appcompat.app.AppCompatDialogFragment
import androidx.fragment.app.DialogFragment
import app.payment.callback.PaymentDialogListener

/**
 * 调用 showDialog 后，若不需保留弹框则关闭弹框
 */
class DismissDialogIfNotShownAction(
    private val listener: PaymentDialogListener,
    private val fragment: AppCompatDialogFragment,
    private val callback: (Int) -> Unit,
    private val loadCallback: (Boolean) -> Unit,
    private val model: PvLordeRexPlayerViewModel,
    private val dialog: () -> DialogFragment?,
) : () -> Unit {
    override fun invoke() {
        listener.showDialog(fragment, callback, loadCallback)
        // If the lambda returns null, nothing is dismissed, even when the dialog should not be
        // kept.
        if (!model.keepAdDialog()) {
            dialog()?.dismiss()
        }
    }
}
