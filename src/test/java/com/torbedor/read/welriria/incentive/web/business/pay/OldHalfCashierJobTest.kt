package com.torbedor.read.welriria.incentive.web.business.pay

import android.content.Intent
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import app.net.http.getHttp
import com.torbedor.read.welriria.ApiStandIn
import com.torbedor.read.welriria.R
import com.torbedor.read.welriria.StartApp
import com.torbedor.read.welriria.account.api.requireAccount
import com.torbedor.read.welriria.incentive.web.business.business.PvPayPalConfirmDialog
import com.torbedor.read.welriria.incentive.web.business.provider.HalfCashier
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The unlock wall's cashier when the server answers the old cashier: the old half dialog lists the gears, a purchase ends unpaid, and an auto-renewing PayPal gear asks to confirm before PayPal's page opens. */
@RunWith(RobolectricTestRunner::class)
class OldHalfCashierJobTest {
    companion object {
        @get:ClassRule @JvmStatic
        val api = ApiStandIn()
    }

    @Test
    fun theOldHalfCashierListsTheGearsAPurchaseEndsUnpaidAndAutoRenewingPayPalConfirmsFirst() {
        StartApp.prepareHost()
        // The confirm dialog's address is built from the account name, so the test waits until
        // that name is set and matches the usr header before opening the cashier.
        StartApp.runUntil(30_000) { requireAccount().name.isNotEmpty() && getHttp().getHeader("usr") == requireAccount().name } // the PayPal account is the visitor's
        api.server.oldCashier(true)
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val cashier = HalfCashier(activity)
        cashier.open()
        HalfCashier.frames(20)
        // Twenty frames after open let the old half dialog attach; the cast fails if the server's
        // answer led to another fragment.
        val dialog = activity.supportFragmentManager.findFragmentByTag("PvNativePayDialogFragment") as PvNativePayDialogFragment
        val gears = dialog.requireView().findViewById<RecyclerView>(R.id.pvRecyclerview)!!
        val shown = OldCashierJobTest.texts(gears)
        assertTrue(shown.toString(), shown.containsAll(listOf("100", "500")))

        // findViewHolderForAdapterPosition gives null for a position not yet bound, which is why
        // frames run before this click.
        gears.findViewHolderForAdapterPosition(0)!!.itemView.performClick() // Google Play, 100 coins
        cashier.awaitOutcome()
        // awaitOutcome stops at the first callback, so one failure and no success means the
        // purchase ended unpaid.
        assertEquals(1, cashier.failed)
        assertEquals(0, cashier.succeeded)

        val ways = dialog.requireView().findViewById<RecyclerView>(R.id.pvPaymentMethodRecyclerView)!!
        ways.findViewHolderForAdapterPosition(1)!!.itemView.performClick() // PayPal, set to auto-renew
        HalfCashier.frames(70)
        gears.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        HalfCashier.frames(10)
        val confirm = dialog.childFragmentManager.findFragmentByTag("PvPayPalConfirmDialog") as PvPayPalConfirmDialog
        assertTrue(OldCashierJobTest.texts(confirm.requireView()).any { it.endsWith("${requireAccount().name}@paypal.test") })
        // Both the activity's and the application's shadows are read because the page may be
        // started from either context; each read also removes the intent it returns.
        assertNull(shadowOf(activity).nextStartedActivity ?: shadowOf(activity.application).nextStartedActivity) // nothing opens before the confirmation
        confirm.requireView().findViewById<View>(R.id.pvPaypalConfirmBtn)!!.performClick()
        var page: Intent? = null
        // Polls both sources frame by frame, up to 100 frames, until a started intent appears
        // after the confirmation.
        for (i in 0 until 100) { page = shadowOf(activity).nextStartedActivity ?: shadowOf(activity.application).nextStartedActivity; if (page != null) break; HalfCashier.frames(1) }
        assertEquals(Intent.ACTION_VIEW, page!!.action)
        assertTrue(page.dataString, page.dataString!!.startsWith("${api.server.baseUrl()}/pay/"))
        // Opening PayPal's page is not counted as paid: the listener must still have heard no
        // success.
        assertEquals(0, cashier.succeeded)
    }
}
