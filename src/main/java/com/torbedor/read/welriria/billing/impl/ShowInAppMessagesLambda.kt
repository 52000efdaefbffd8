package com.torbedor.read.welriria.billing.impl

import androidx.fragment.app.FragmentActivity
import app.billing2.BillingClientState
import app.billing2.BillingState
import com.android.billingclient.api.InAppMessageParams
import com.torbedor.read.welriria.PvLOG
import reporting.ErrorReporter
import app.tech.event.PvBillingInAppMsgShowResultTrace

/**
 * 在已连接的 BillingClient 上展示应用内消息，并记录展示结果。
 */
class ShowInAppMessagesLambda(
    private val billingState: BillingState,
    private val activity: FragmentActivity,
    private val params: InAppMessageParams
) : () -> Unit {
    /**
     * Precondition: billingState must be a BillingClientState, or the cast throws
     * ClassCastException before anything is shown.
     */
    override fun invoke() {
        with(
            billingState as BillingClientState
        ) {
            // This BillingResult covers only the show request. The outcome of the message arrives
            // later through InAppMessageListener, so each call yields two reports.
            val result = this.client.showInAppMessages(activity, params, InAppMessageListener)
            PvLOG.logDebug(
                "Billing_Manager",
                "【InAppMsg】BillingResult -> code:${result.responseCode} msg:${result.debugMessage}"
            )
            ErrorReporter.report(
                PvBillingInAppMsgShowResultTrace(
                    responseCode = result.responseCode,
                    debugMessage = result.debugMessage
                )
            )
        }
    }
}
