/*
 * Opens the unlock wall's half cashier through HalfCashier and requires the server's gear texts
 * 100, 500 and + 50 in its Compose semantics. It then clicks pay_button and expects exactly one
 * failure and no success.
 */
package com.torbedor.read.welriria.incentive.web.business.provider

import androidx.appcompat.app.AppCompatActivity
import com.torbedor.read.welriria.ApiStandIn
import com.torbedor.read.welriria.StartApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The unlock wall's recharge: the pay provider opens the cashier with the server's gears; paying ends unpaid. */
@RunWith(RobolectricTestRunner::class)
class CashierJobTest {
    companion object {
        @get:ClassRule @JvmStatic
        val api = ApiStandIn()
    }

    @Test
    fun theUnlockWallOpensTheCashierWithTheServersGearsAndAPurchaseEndsUnpaid() {
        StartApp.prepareHost()
        val cashier = HalfCashier(Robolectric.buildActivity(AppCompatActivity::class.java).setup().get())
        val root = HalfCashier.composeRoot(cashier.open().dialog!!.window!!.decorView)
        val texts = StartApp.texts(root)
        // Each entry must equal one whole text node, so "+ 50" matches only with its space.
        assertTrue(texts.toString(), texts.containsAll(listOf("100", "500", "+ 50")))

        assertTrue(StartApp.click(root, "pay_button"))
        cashier.awaitOutcome()
        assertEquals(1, cashier.failed)
        assertEquals(0, cashier.succeeded)
    }
}
