package com.torbedor.read.welriria.incentive.web.business.provider

import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.fragment.app.DialogFragment
import app.billing.pricing.PaymentInfo
import app.incentive.PayProviderRouter
import app.payment.callback.PaymentDialogListener
import com.torbedor.read.welriria.ApiStandIn
import com.torbedor.read.welriria.StartApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock
import pay.options.PvLordeRexEpisodes
import pay.options.PvPayOptions
import java.time.Duration

/** The unlock wall's recharge: the pay provider opens the cashier with the server's gears; paying ends unpaid. */
@RunWith(RobolectricTestRunner::class)
class CashierJobTest {
    companion object {
        @get:ClassRule @JvmStatic
        val api = ApiStandIn()
    }

    private var failed = 0
    private var succeeded = 0

    @Test
    fun theUnlockWallOpensTheCashierWithTheServersGearsAndAPurchaseEndsUnpaid() {
        StartApp.prepareHost()
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val listener = object : PaymentDialogListener {
            override fun onPaySuccess(paymentInfo: PaymentInfo) { succeeded++ }
            override fun onPayFailed(paymentInfo: PaymentInfo, code: String, msg: String) { failed++ }
            override fun onInteractionChanged(hasInteraction: Boolean) {}
        }
        // As the unlock wall does for one locked episode (PlayerUnlockUIKt).
        PayProviderRouter.payProvider!!.startPay(activity, PvPayOptions(halfScreen = true,
            lordeRexEpisodes = PvLordeRexEpisodes("1001", "The Heir Returns", "1001004", "EP 4", 4, 4, 4, 15), payListener = listener))
        repeat(40) { pump(); Thread.sleep(50) }

        val half = activity.supportFragmentManager.findFragmentByTag("PvCashierHalfFragment") as DialogFragment
        val root = findCompose(half.dialog!!.window!!.decorView)!!.semanticsOwner.unmergedRootSemanticsNode
        val texts = mutableListOf<String>().also { collect(root, it) }
        assertTrue(texts.toString(), texts.containsAll(listOf("100", "500", "+ 50")))

        assertTrue(click(root, "pay_button"))
        for (i in 0 until 100) { if (failed + succeeded > 0) break; pump(); Thread.sleep(50) }
        assertEquals(1, failed)
        assertEquals(0, succeeded)
    }

    /** Runs the main looper's tasks due in the next frame (the cashier's shimmer animates forever, so it never idles). */
    private fun pump() {
        val looper = shadowOf(Looper.getMainLooper())
        val end = SystemClock.uptimeMillis() + 16
        repeat(3000) {
            val next = looper.nextScheduledTaskTime.toMillis()
            if (next == 0L || next > end) return@repeat
            looper.runOneTask()
        }
        if (SystemClock.uptimeMillis() < end) ShadowSystemClock.advanceBy(Duration.ofMillis(end - SystemClock.uptimeMillis()))
    }

    private fun findCompose(v: View): ViewRootForTest? {
        if (v is ViewRootForTest) return v
        if (v is ViewGroup) for (i in 0 until v.childCount) findCompose(v.getChildAt(i))?.let { return it }
        return null
    }

    private fun collect(n: SemanticsNode, out: MutableList<String>) {
        n.config.getOrNull(SemanticsProperties.Text)?.forEach { out += it.text }
        n.children.forEach { collect(it, out) }
    }

    private fun has(n: SemanticsNode, text: String): Boolean =
        n.config.getOrNull(SemanticsProperties.Text)?.any { it.text == text } == true || n.children.any { has(it, text) }

    /** Clicks the innermost clickable node that shows the text. */
    private fun click(n: SemanticsNode, text: String): Boolean {
        n.children.forEach { if (click(it, text)) return true }
        val action = n.config.getOrNull(SemanticsActions.OnClick) ?: return false
        return has(n, text) && action.action!!.invoke()
    }
}
