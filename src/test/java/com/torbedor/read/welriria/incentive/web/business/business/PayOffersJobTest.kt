package com.torbedor.read.welriria.incentive.web.business.business

import android.view.View
import android.widget.TextView
import androidx.activity.ComponentDialog
import androidx.appcompat.app.AppCompatActivity
import app.incentive.PayProviderRouter
import app.net.http.getHttp
import com.torbedor.read.welriria.ApiStandIn
import com.torbedor.read.welriria.R
import com.torbedor.read.welriria.StartApp
import com.torbedor.read.welriria.account.api.requireAccount
import com.torbedor.read.welriria.incentive.web.business.provider.HalfCashier
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Leaving the unlock wall's cashier: the server's retain offer opens in its pay dialog, and buying it ends unpaid. */
@RunWith(RobolectricTestRunner::class)
class PayOffersJobTest {
    companion object {
        @get:ClassRule @JvmStatic
        val api = ApiStandIn()
    }

    @Test
    fun leavingTheCashierOffersTheServersRetainGearAndItsPurchaseEndsUnpaid() {
        StartApp.prepareHost()
        StartApp.runUntil(30_000) { requireAccount().name.isNotEmpty() && getHttp().getHeader("usr") == requireAccount().name } // offers are kept per visitor
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val cashier = HalfCashier(activity)
        val half = cashier.open()

        (half.dialog as ComponentDialog).onBackPressedDispatcher.onBackPressed() // the back key on the sheet
        HalfCashier.frames(20)
        val offer = activity.supportFragmentManager.findFragmentByTag("Retention_InAppWithMethods") as PvInAppPayWithMethodsDialog
        assertEquals("1200", offer.requireView().findViewById<TextView>(R.id.pvTvCoinAmount)!!.text.toString()) // catalogue gear r1
        assertTrue(half.isAdded)

        StartApp.tap(StartApp.viewShowing(offer.requireView(), activity.getString(R.string.pay_buy_now))!!) // the offer's pay button, by its word
        cashier.awaitOutcome()
        assertEquals(1, cashier.failed)
        assertEquals(0, cashier.succeeded)
        assertTrue(offer.isAdded) // a failed purchase leaves the offer open while its countdown runs

        // Closed unbought, the offer is kept for the home page's retain float, which opens it through the pay provider.
        offer.requireView().findViewById<View>(R.id.pvIvClose)!!.performClick()
        HalfCashier.frames(5)
        assertTrue(offer.isRemoving || !offer.isAdded)
        val pay = PayProviderRouter.payProvider!!
        val kept = pay.getNewRetainPayInfo("RETAIN_GEAR_POSITION_HOME")!!
        assertEquals("r1", kept.gear.gearId)
        pay.showNewRetentionPayDialog(activity.supportFragmentManager, kept, { _, _ -> }) {}
        HalfCashier.frames(5)
        val again = activity.supportFragmentManager.findFragmentByTag("Retention_InAppWithMethods") as PvInAppPayWithMethodsDialog
        assertEquals("1200", again.requireView().findViewById<TextView>(R.id.pvTvCoinAmount)!!.text.toString())
    }
}
