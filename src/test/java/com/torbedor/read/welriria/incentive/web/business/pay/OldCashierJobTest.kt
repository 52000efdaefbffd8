/*
 * Exercises the old cashier on the full-page top-up screen. The server is switched to old_cashier,
 * and startPay from a bare host activity starts PvNativePayFullPageActivity. The test pumps frames
 * until the native pay fragment's view model has pay items, then checks the visible gear texts. It
 * presses back to bring up the retention dialog showing 1200 coins, clicks its pay button and
 * waits for a toast that is not the success tip. The dialog must stay added. The companion's texts
 * helper walks visible TextViews depth first and is also used by OldHalfCashierJobTest.
 */
package com.torbedor.read.welriria.incentive.web.business.pay

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.theme.StringRes2
import app.unlock.stat.LocalizedStrings
import app.incentive.PayProviderRouter
import com.torbedor.read.welriria.ApiStandIn
import com.torbedor.read.welriria.R
import com.torbedor.read.welriria.StartApp
import com.torbedor.read.welriria.incentive.web.business.base.widget.PvNumberTextView
import com.torbedor.read.welriria.incentive.web.business.business.PvInAppPayDialog
import com.torbedor.read.welriria.incentive.web.business.provider.HalfCashier
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import pay.options.PvPayOptions

/** The old cashier (the server answers cashier_type old_cashier): the top-up page lists its gears; leaving it offers the retain gear, whose purchase ends unpaid. */
@RunWith(RobolectricTestRunner::class)
class OldCashierJobTest {
    companion object {
        @get:ClassRule @JvmStatic
        val api = ApiStandIn()

        /** The texts shown under [v]. */
        fun texts(v: View): List<String> = (if (v is TextView && v.visibility == View.VISIBLE) listOf(v.text.toString()) else emptyList()) +
            ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { texts(g.getChildAt(it)) } } ?: emptyList())
    }

    @Test
    fun topUpListsTheOldCashiersGearsAndLeavingOffersTheRetainGearWhosePurchaseEndsUnpaid() {
        StartApp.prepareHost()
        // The cashier type is switched before startPay so the provider reads the old_cashier
        // answer when it builds the page.
        api.server.oldCashier(true)
        val home = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        PayProviderRouter.payProvider!!.startPay(home, PvPayOptions(posId = "")) // as the mine tab's Top Up does
        // startPay only records an intent on the host; the test builds the full-page activity from
        // that intent to run its lifecycle.
        val activity = Robolectric.buildActivity(PvNativePayFullPageActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        var page: PvNativePayFragment? = null
        // Polls up to 200 frames, looking the fragment up again each time because it may not be
        // attached yet; a page still null after the loop fails at page!! below.
        for (i in 0 until 200) {
            page = activity.supportFragmentManager.findFragmentByTag("/main/incentive_web/PvNativePayFragment") as? PvNativePayFragment
            if (page?.page?.viewModel?.payInfoItems?.isNotEmpty() == true) break
            HalfCashier.frames(1)
        }
        // A few more frames after the items arrive let the list bind and lay out before its texts
        // are read.
        HalfCashier.frames(5)
        val shown = texts(page!!.requireView())
        assertTrue(shown.toString(), shown.containsAll(listOf("100", "500")))

        // Leaving with no gear clicked offers the server's retain gear (r1) through the retention launcher.
        activity.onBackPressedDispatcher.onBackPressed()
        // Seventy frames give the retention dialog time to show; it is found in the page
        // fragment's child manager under the Retention_InApp tag.
        HalfCashier.frames(70)
        val offer = page.childFragmentManager.findFragmentByTag("Retention_InApp") as PvInAppPayDialog
        assertEquals("1200", offer.requireView().findViewById<PvNumberTextView>(R.id.coinsNum)!!.getNumber())

        offer.requireView().findViewById<View>(R.id.pvInappBtnPay)!!.performClick()
        // Waits up to 100 frames for any toast to be shown, so the latest toast below is the one
        // from this purchase.
        for (i in 0 until 100) { if (ShadowToast.shownToastCount() > 0) break; HalfCashier.frames(1) }
        val told = texts(ShadowToast.getLatestToast().view!!)
        // The first text must be non-empty and no text may equal the localized success tip, which
        // tells an unpaid ending apart without fixing the failure message.
        assertTrue(told.toString(), told.first().isNotEmpty() && LocalizedStrings.getString(StringRes2.paySuccessTip) !in told) // the failure's message
        assertTrue(offer.isAdded) // an unpaid offer stays open while its countdown runs
    }
}
