/*
 * Retries a suspending billing call with exponential backoff and returns the first successful
 * OrderStatus, or null once every attempt fails.
 */
package com.torbedor.read.welriria.billing.impl

import app.billing2.OrderStatus
import com.torbedor.read.welriria.PvLOG
import kotlinx.coroutines.delay
import kotlin.math.pow

suspend fun retryWithExponentialBackoff(
    maxAttempts: Int,
    block: suspend () -> OrderStatus?
): OrderStatus? {
    var attempt = 0
    repeat(maxAttempts) {
        attempt++
        val exponentialBackoffTime =
            2.0.pow((attempt - 1).toDouble()).toLong() * 1000 // Exponentially increasing wait time
        PvLOG.logDebug(
            "Billing_Manager",
            "Retry Attempt: $attempt, Wait Time: ${exponentialBackoffTime / 1000} seconds"
        )
        // The delay comes before the call, so even the first attempt waits.
        delay(exponentialBackoffTime)

        val result = block()
        if (result != null && result.isSuccess()) {
            PvLOG.logDebug("Billing_Manager", "Retry successful!")
            return result
        } else {
            PvLOG.logDebug("Billing_Manager", "Retry failed.")
        }
    }
    // Also reached right away when maxAttempts is zero or negative.
    return null
}
