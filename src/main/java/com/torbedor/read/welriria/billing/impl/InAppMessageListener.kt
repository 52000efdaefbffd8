/*
 * Takes each in-app message result handed to this listener by the Play Billing client and passes
 * its response code and purchase token both to the debug log and, as a trace event, to the error
 * reporter.
 */
package com.torbedor.read.welriria.billing.impl

import com.android.billingclient.api.InAppMessageResponseListener
import com.android.billingclient.api.InAppMessageResult
import com.torbedor.read.welriria.PvLOG
import reporting.ErrorReporter
import app.tech.event.PvBillingInAppMsgResultTrace

/**
 * 内部 InAppMessage 监听器。
 * 监听 Google Billing 应用内消息展示结果。
 */
object InAppMessageListener : InAppMessageResponseListener {
    override fun onInAppMessageResponse(inAppMessageResult: InAppMessageResult) {
        PvLOG.logDebug(
            "Billing_Manager",
            "【InAppMsg】InAppMessageResult -> code:${inAppMessageResult.responseCode} token:${inAppMessageResult.purchaseToken}"
        )
        // The result is reported whatever its response code, so the trace records successful
        // outcomes as well as failures.
        ErrorReporter.report(
            PvBillingInAppMsgResultTrace(
                code = inAppMessageResult.responseCode,
                token = inAppMessageResult.purchaseToken
            )
        )
    }
}
