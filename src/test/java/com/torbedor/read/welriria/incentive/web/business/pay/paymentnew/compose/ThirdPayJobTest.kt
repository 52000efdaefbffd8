/*
 * Drives the Compose half cashier with the server's signed PayPal account. HalfCashier opens it,
 * and payWayRows collects the pay way rows from the dialog's semantics tree. The second row is
 * clicked through its OnClick action, then the node tagged pay_button. The confirm dialog, found
 * under the PvPayPalConfirmDialog tag but typed PvThirdPayConfirmDialog, must name the first gear
 * and the visitor's address. Tapping its confirm text must start an ACTION_VIEW intent to the
 * server's /pay/ path. The server must record a non-empty client metadata id for the visitor's
 * last order, and no success may be counted.
 */
package com.torbedor.read.welriria.incentive.web.business.pay.paymentnew.compose

import android.content.Intent
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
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
import org.robolectric.Shadows.shadowOf

/** Paying with the server's signed PayPal account: the cashier asks to confirm, then the order (with Magnes' id) opens PayPal's page. */
@RunWith(RobolectricTestRunner::class)
class ThirdPayJobTest {
    companion object {
        @get:ClassRule @JvmStatic
        val api = ApiStandIn()
    }

    @Test
    fun aSignedPayPalAccountConfirmsBeforeItsOrderOpensThePayPalPage() {
        StartApp.prepareHost()
        StartApp.runUntil(30_000) { requireAccount().name.isNotEmpty() && getHttp().getHeader("usr") == requireAccount().name } // the cashier names the visitor's PayPal account
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val cashier = HalfCashier(activity)
        val root = HalfCashier.composeRoot(cashier.open().dialog!!.window!!.decorView)

        // The pay way list (Google Play, PayPal) shows only logos: its second row is PayPal.
        val rows = mutableListOf<SemanticsNode>().also { payWayRows(root, it) }
        // The row shows only a logo and has no text to match, so its OnClick semantics action is
        // invoked directly; index 1 relies on the order Google Play, then PayPal.
        rows[1].config[SemanticsActions.OnClick].action!!.invoke()
        HalfCashier.frames(5)
        assertTrue(StartApp.click(root, "pay_button"))
        HalfCashier.frames(10)

        // This confirm dialog is added to the activity's own fragment manager, unlike the old
        // cashier's, which sat in the dialog's child manager.
        val confirm = activity.supportFragmentManager.findFragmentByTag("PvPayPalConfirmDialog") as PvThirdPayConfirmDialog
        val view = confirm.requireView()
        assertTrue(view.findViewById<TextView>(R.id.pvTvGearName)!!.text.startsWith("100 ")) // the first gear, g1
        assertTrue(view.findViewById<TextView>(R.id.pvTvAccount)!!.text.endsWith("${requireAccount().name}@paypal.test"))
        // The button is found by the localized pay_confirm string rather than by an id.
        StartApp.tap(StartApp.viewShowing(view, activity.getString(R.string.pay_confirm))!!) // the confirm button, by its word

        var page: Intent? = null
        for (i in 0 until 100) { page = shadowOf(activity).nextStartedActivity ?: shadowOf(activity.application).nextStartedActivity; if (page != null) break; HalfCashier.frames(1) }
        assertEquals(Intent.ACTION_VIEW, page!!.action)
        assertTrue(page.dataString, page.dataString!!.startsWith("${api.server.baseUrl()}/pay/"))
        // last() takes the most recent order the server stored for that user, and it throws when
        // none was stored.
        assertTrue(api.server.orderCmids(requireAccount().name).last().isNotEmpty()) // Magnes' client metadata id went with the order
        assertEquals(0, cashier.succeeded)
    }

    /**
     * Collects nodes depth first. A node is kept when it is clickable, shows no text anywhere
     * under it, and its parent declares a one-column collection. This keeps logo-only pay way rows
     * and drops clickable nodes that carry text.
     */
    private fun payWayRows(n: SemanticsNode, out: MutableList<SemanticsNode>) {
        if (n.config.getOrNull(SemanticsActions.OnClick) != null && !HalfCashier.has(n, null)
            && n.parent?.config?.getOrNull(SemanticsProperties.CollectionInfo)?.columnCount == 1) out += n
        n.children.forEach { payWayRows(it, out) }
    }
}
