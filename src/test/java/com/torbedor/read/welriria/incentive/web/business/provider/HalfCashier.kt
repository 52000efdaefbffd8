package com.torbedor.read.welriria.incentive.web.business.provider

import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import app.billing.pricing.PaymentInfo
import app.incentive.PayProviderRouter
import app.payment.callback.PaymentDialogListener
import com.torbedor.read.welriria.incentive.web.business.pay.paymentnew.compose.PvCashierHalfFragment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock
import pay.options.PvLordeRexEpisodes
import pay.options.PvPayOptions
import java.time.Duration

/** For the pay tests: the unlock wall's half cashier over [activity], opened as PlayerUnlockUIKt does for one locked episode, counting what its listener hears. */
class HalfCashier(private val activity: AppCompatActivity) : PaymentDialogListener {
    var failed = 0
    var succeeded = 0

    override fun onPaySuccess(paymentInfo: PaymentInfo) { succeeded++ }
    override fun onPayFailed(paymentInfo: PaymentInfo, code: String, msg: String) { failed++ }
    override fun onInteractionChanged(hasInteraction: Boolean) {}

    /** Opens the cashier through the pay provider and runs frames until its data from the server shows. */
    fun open(): PvCashierHalfFragment {
        PayProviderRouter.payProvider!!.startPay(activity, PvPayOptions(halfScreen = true,
            lordeRexEpisodes = PvLordeRexEpisodes("1001", "The Heir Returns", "1001004", "EP 4", 4, 4, 4, 15), payListener = this))
        frames(2)
        val half = activity.supportFragmentManager.findFragmentByTag("PvCashierHalfFragment") as PvCashierHalfFragment
        for (i in 0 until 200) { if (half.viewModel.getCashierData() != null) break; frames(1) }
        frames(5)
        return half
    }

    /** Runs frames until the listener has heard how the purchase ended. */
    fun awaitOutcome() {
        for (i in 0 until 100) { if (failed + succeeded > 0) break; frames(1) }
    }

    companion object {
        /** Runs frames of the main looper with the clock (the cashier's shimmer animates forever, so it never idles); a little real time lets the stand-in answer. */
        fun frames(n: Int) = repeat(n) {
            val looper = shadowOf(Looper.getMainLooper())
            val end = SystemClock.uptimeMillis() + 16
            repeat(3000) {
                val next = looper.nextScheduledTaskTime.toMillis()
                if (next == 0L || next > end) return@repeat
                looper.runOneTask()
            }
            if (SystemClock.uptimeMillis() < end) ShadowSystemClock.advanceBy(Duration.ofMillis(end - SystemClock.uptimeMillis()))
            Thread.sleep(50)
        }

        /** Runs frames until [done] holds or 30 s of real time pass; whether it holds. */
        fun framesUntil(done: () -> Boolean): Boolean {
            val end = System.currentTimeMillis() + 30_000
            while (!done() && System.currentTimeMillis() < end) frames(1)
            return done()
        }

        /** The semantics of the first Compose view under [v]. */
        fun composeRoot(v: View): SemanticsNode =
            generateSequence(listOf(v)) { level -> level.flatMap { g -> (g as? ViewGroup)?.let { (0 until it.childCount).map(it::getChildAt) }.orEmpty() }.ifEmpty { null } }
                .flatten().filterIsInstance<ViewRootForTest>().first().semanticsOwner.unmergedRootSemanticsNode

        /** Whether [n] or a node under it shows [text] (any text when null). */
        fun has(n: SemanticsNode, text: String?): Boolean =
            n.config.getOrNull(SemanticsProperties.Text)?.any { text == null || it.text == text } == true || n.children.any { has(it, text) }
    }
}
