package com.torbedor.read.welriria.billing.impl

import android.content.Intent
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import app.billing.pricing.BillingProvider
import app.billing.pricing.LoadingState
import app.billing.pricing.Product
import app.billing.pricing.PurchaseEventParams
import app.billing.pricing.PurchaseResultCode
import com.torbedor.read.welriria.ApiStandIn
import com.torbedor.read.welriria.StartApp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A third-party purchase through the billing provider: the pay page opens, and on return the order polls as unpaid. */
@RunWith(RobolectricTestRunner::class)
class BillingJobTest {
    companion object {
        @get:ClassRule @JvmStatic
        val api = ApiStandIn()
    }

    /**
     * Each step checks the condition, then runs pending main-looper work and sleeps 100 ms, for up
     * to seconds × 10 steps. On timeout it returns quietly, so the assertion that follows reports
     * the failure.
     */
    private fun waitFor(seconds: Int, done: () -> Boolean) {
        for (i in 0 until seconds * 10) {
            if (done()) return
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(100)
        }
    }

    @Test
    fun aPayPalOrderOpensItsPayPageAndStaysUnpaidOnReturn() {
        StartApp.prepareHost()
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        val activity = controller.get()
        val billing = BillingProvider.getProvider()!!
        val product = Product(1050, 45, "PayPal", "coins_100", itemId = "g1", gearToken = "gt_g1", eventParams = PurchaseEventParams("mine_topup"))
        // purchaseProduct is a suspend call made on the main dispatcher. It only progresses while
        // waitFor idles the main looper.
        GlobalScope.launch(Dispatchers.Main) { billing.purchaseProduct(activity, product) }
        var page: Intent? = null
        // The page can be started from either the application or the activity, so both recorded
        // queues are checked.
        waitFor(10) { page = shadowOf(activity.application).nextStartedActivity ?: shadowOf(activity).nextStartedActivity; page != null }
        assertEquals(Intent.ACTION_VIEW, page!!.action)
        // The data string is used as the assertion message so that an unexpected URL shows up in
        // the failure.
        assertTrue(page!!.dataString, page!!.dataString!!.startsWith("${api.server.baseUrl()}/pay/"))

        // The user leaves for the pay page and comes back without paying.
        controller.pause().resume()
        waitFor(15) { billing.productFlow.value is LoadingState.Result }
        val result = billing.productFlow.value as LoadingState.Result
        assertFalse(result.status.isOrderStatusPollOk)
        assertTrue(result.paymentInfo.isRechargeType45())
        // The result code should mark an order that was polled but never paid, as opposed to a
        // poll that failed for some other reason.
        assertEquals(PurchaseResultCode.thirdPartyOrderPollNoResult.code, result.status.code) // polled, never paid
    }
}
