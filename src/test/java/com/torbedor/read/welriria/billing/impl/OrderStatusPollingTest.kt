/*
 * Checks retryWithExponentialBackoff with plain lambdas in place of server calls. The test uses
 * the bare Application class, so the app's own startup does not run. Unpaid answers should use up
 * the allowed attempts and end in null. A paid answer should end the loop at once and be returned
 * unchanged.
 */
package com.torbedor.read.welriria.billing.impl

import app.billing2.OrderStatus
import com.google.gson.Gson
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Polling an order's status after a purchase: only a paid answer ends it early. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class OrderStatusPollingTest {
    /**
     * Builds an OrderStatus from a JSON answer as the server would send it.
     */
    private fun status(json: String) = Gson().fromJson(json, OrderStatus::class.java)

    @Test
    fun anUnpaidOrderIsPolledUpToTheLimitAndStaysUnpaid() = runBlocking {
        var calls = 0
        // Both answers are unpaid, so both attempts are used, and the result is null rather than
        // the last answer.
        assertNull(retryWithExponentialBackoff(2) { calls++; status("""{"order_id":"o1","order_status":0,"success":0}""") })
        assertEquals(2, calls)
    }

    @Test
    fun aPaidAnswerEndsThePolling() = runBlocking {
        val paid = status("""{"order_id":"o1","order_status":1,"success":2}""")
        var calls = 0
        // A null first answer counts as not paid. The paid second answer ends the loop with one of
        // the three attempts unused.
        assertSame(paid, retryWithExponentialBackoff(3) { calls++; if (calls == 1) null else paid })
        assertEquals(2, calls)
    }
}
