package com.torbedor.read.welriria.incentive.web.business.pay.paymentnew.compose

import android.os.Looper
import android.view.View
import androidx.fragment.app.FragmentActivity
import app.billing.pricing.LoadingState
import app.cashier.mock.CashierView
import app.net.http.getHttp
import com.torbedor.read.welriria.ApiStandIn
import com.torbedor.read.welriria.StartApp
import com.torbedor.read.welriria.account.api.requireAccount
import com.torbedor.read.welriria.incentive.web.business.provider.HalfCashier
import com.torbedor.read.welriria.router.api.PvRouter
import mineres.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The mine tab's VIP card opens the VIP cashier with the server's subscription gears and VIP dramas; buying one ends unpaid. */
@RunWith(RobolectricTestRunner::class)
class VipCashierJobTest {
    companion object {
        @get:ClassRule @JvmStatic
        val api = ApiStandIn()
    }

    @Test
    fun theVipCardOpensTheServersSubscriptionsAndAPurchaseEndsUnpaid() {
        StartApp.prepareHost()
        StartApp.runUntil(30_000) { requireAccount().name.isNotEmpty() && getHttp().getHeader("usr") == requireAccount().name }
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val mine = PvRouter.getInstance().getFragment("/main/mine_module/PvMineFragment")!!
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, mine).commitNow()
        val card = mine.requireView().findViewById<View>(R.id.mine_bulletin_full_layout)!!
        assertEquals(View.VISIBLE, card.visibility)
        card.performClick()
        shadowOf(Looper.getMainLooper()).idle() // the card's listener runs on the main dispatcher

        val next = shadowOf(host).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        val page = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<FragmentActivity>, next).setup().get()
        val root = { StartApp.semanticsNodes(page.window.decorView).first() } // laid out first: the lists compose their items on layout
        HalfCashier.framesUntil { "The Silent Witness" in StartApp.texts(root()) } // the cashier animates forever: frames, not idling
        val texts = StartApp.texts(root())
        assertTrue(texts.toString(), "US$9.99/cycleWeek" in texts) // catalogue gear v1, a weekly subscription
        assertTrue(texts.toString(), texts.containsAll(listOf("Crown of Ash", "The Silent Witness"))) // the catalogue's VIP dramas

        val billing = (page.supportFragmentManager.findFragmentByTag("PayRouteComposeFragment") as CashierView).viewModel.payManager!!
        assertTrue(StartApp.click(root(), "pay_button"))
        assertTrue(HalfCashier.framesUntil { billing.productFlow.value is LoadingState.Result })
        assertEquals("gt_v1", api.server.lastRequest("/trade/open/payment/submit_order")!!["gear_token"])
        assertFalse((billing.productFlow.value as LoadingState.Result).status.isOrderStatusPollOk)
        assertFalse(page.isFinishing) // an unpaid purchase leaves the cashier open
    }
}
