/*
 * Implements PayProviderRouter for other modules. It opens the native cashier either as a
 * half-screen dialog fragment or as a full-page activity, and it shows retention, retain-gear and
 * third-party pay confirmation dialogs. Retention state is read from RetentionPayConfig.
 * Half-screen cashiers and confirmation dialogs are held as weak references so dismissAll can
 * close the ones still added. Store prices come from BillingProvider when a provider exists. The
 * unlock card's gear comes from a fresh cashier route request.
 */
package com.torbedor.read.welriria.incentive.web.business.provider

import android.app.Activity
import android.content.Intent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import app.billing.pricing.BillingProvider
import app.billing.pricing.PaymentInfo
import app.cashier.mock.CashierView
import app.incentive.PayProviderRouter
import app.payment.RetentionPayLauncher
import app.payment.callback.PaymentCallbacks
import app.track.Trackable
import cashier.PvUnlockSubscribeCardData
import com.torbedor.read.welriria.incentive.api.bean.PvRetentionPayData
import com.torbedor.read.welriria.incentive.api.model.PvCheckoutGear
import com.torbedor.read.welriria.incentive.api.model.PvNewRetainPayInfo
import com.torbedor.read.welriria.incentive.api.model.PvThirdPayConfirmData
import com.torbedor.read.welriria.incentive.web.business.pay.PvNativePayFullPageActivity
import com.torbedor.read.welriria.incentive.web.business.pay.paymentnew.compose.PvNewCashierRepo
import com.torbedor.read.welriria.incentive.web.business.pay.paymentnew.compose.PvThirdPayConfirmDialog
import com.torbedor.read.welriria.incentive.web.business.pay.paymentnew.compose.showRetainGearDialog
import com.torbedor.read.welriria.router.annotation.Route
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import pay.options.PvPayOptions
import pay.options.PvPayPageOptions
import pay.retention.RetentionPayConfig
import registry.PayListenerRegistry
import java.lang.ref.WeakReference

/**
 * Opens the cashier pages and the pay dialogs, and answers what other parts ask of payment.
 */
@Route(path = "/main/incentive_web/PvPayProvider")
class PvPayProvider : PayProviderRouter {
    /**
     * SupervisorJob keeps one failed price fetch from cancelling the scope for later launches;
     * this class never cancels the scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    /**
     * Weak references let a closed dialog be collected without this list keeping it alive.
     */
    private val shownDialogs = mutableListOf<WeakReference<DialogFragment>>()

    private fun track(dialog: DialogFragment) {
        // Cleared references are pruned on each add, so the list does not fill with dead entries.
        shownDialogs.removeAll { it.get() == null }
        shownDialogs.add(WeakReference(dialog))
    }

    /** The unlock card shows the cashier's first gear that has pay ways, with the pay methods. */
    override suspend fun queryPayOrder(options: PvPayPageOptions): PvUnlockSubscribeCardData? {
        val data = PvNewCashierRepo().requestCashierRouteData(options).getOrNull() ?: return null
        // Gears whose payWays is null or empty are skipped; a failed request, a null gear list or
        // no gear with pay ways all give null.
        val gear = data.gearList?.firstOrNull { !it.payWays.isNullOrEmpty() } ?: return null
        return PvUnlockSubscribeCardData(gear, data.payMethods.orEmpty())
    }

    override fun dismissAll() {
        // Only dialogs still added are dismissed, with state loss allowed so it works after state
        // is saved; the list is emptied either way.
        shownDialogs.mapNotNull { it.get() }.forEach { if (it.isAdded) it.dismissAllowingStateLoss() }
        shownDialogs.clear()
    }

    /** The store's local prices by product id. */
    override suspend fun fetchPayParams(): Map<String, String>? = BillingProvider.getProvider()?.fetchPriceMap()

    override fun startToPayNative(activity: Activity, options: PvPayOptions, fragment: Fragment?) {
        val episodes = options.lordeRexEpisodes
        // Only the registry token goes into the bundle, not the listener itself; with no listener
        // the token is empty.
        val token = options.payListener?.let { PayListenerRegistry.register(it) }.orEmpty()
        // Absent ad flags become false and absent ad counts become 0.
        val bundle = PvPayPageOptions.createBundle(
            token, episodes?.lordeRexId, episodes?.lordeRexName, episodes?.episodeId, episodes?.episodeName,
            episodes?.startOrder?.toString(), episodes?.episodeOrder?.toString(), episodes?.price?.toString(),
            options.payFrom, options.isVipBenefits, options.putUserByDrama,
            options.adIsAvailable ?: false, options.adIsOneAdUnlock ?: false,
            options.adShowCountDenominator ?: 0, options.adShowCountMolecule ?: 0, options.posId
        )
        if (options.halfScreen) {
            // The fragment's child manager is preferred, which ties the half cashier to that
            // fragment; with neither a fragment nor a FragmentActivity the call returns without
            // opening anything.
            val manager = fragment?.childFragmentManager ?: (activity as? FragmentActivity)?.supportFragmentManager ?: return
            val half = CashierView.createHalfFragment(bundle)
            half.show(manager, "PvCashierHalfFragment")
            track(half)
        } else {
            // The full page gets the same bundle as extras.
            activity.startActivity(Intent(activity, PvNativePayFullPageActivity::class.java).putExtras(bundle))
        }
    }

    /**
     * Passes no fragment, so a half-screen request uses the activity's own fragment manager.
     */
    override fun startPay(activity: Activity, options: PvPayOptions) = startToPayNative(activity, options, null)

    override fun showRetentionPayDialog(
        fragmentManager: FragmentManager,
        data: PvRetentionPayData,
        retentionPayResult: (Boolean, PaymentInfo) -> Unit,
        dissmiss: () -> Unit
    ) {
        // The three values of the close callback are ignored; every close only calls dissmiss.
        RetentionPayLauncher.showRetentionPay(fragmentManager, data, retentionPayResult) { _, _, _ -> dissmiss() }
    }

    /**
     * Same as dismissAll.
     */
    override fun hideDialogs() = dismissAll()

    /** After a language change the store's prices are fetched again. */
    override fun refreshPayState() {
        // With no billing provider nothing is fetched.
        val billing = BillingProvider.getProvider() ?: return
        // Runs on the main-thread scope, and the returned map is not used here.
        scope.launch { billing.fetchPriceMap() }
    }

    /** The old cashier shows the geared retention dialog; the new one the retain-gear dialog. */
    override fun isRetentionPayEnabled(): Boolean = RetentionPayConfig.isOldCashier()

    /** Paying starts at once. */
    override fun getPayDelay(): Long = 0L

    /**
     * Zero when no valid retention data exists for the position.
     */
    override fun getRetainTime(position: String): Long = getRetentionPayData(position)?.remainderTime ?: 0L

    @Composable
    override fun composeRetainPay(position: String, isLoading: Boolean, callback: PaymentCallbacks.() -> Unit) {
        // remember keeps one holder across recompositions, so the blocks the caller registers stay
        // in place.
        val callbacks = remember { RetainCallbacks() }
        LaunchedEffect(position, isLoading) {
            // The caller's block runs first so it can register its visibility and time blocks
            // before they are invoked; keyed on position and isLoading, the effect reruns when
            // either changes.
            callbacks.callback()
            // While loading, data counts as absent, so the caller is told to hide and no time is
            // sent.
            val data = if (isLoading) null else getRetentionPayData(position)
            callbacks.visibility?.invoke(data != null)
            // Time is reported only when data exists, and getRetainTime reads the retention data
            // again instead of using data.
            if (data != null) callbacks.time?.invoke(getRetainTime(position))
        }
    }

    override fun getRetentionPayData(position: String): PvRetentionPayData? =
        RetentionPayConfig.getValidRetentionPayData(position)

    override fun getNewRetainPayInfo(position: String): PvNewRetainPayInfo? =
        RetentionPayConfig.getValidRetainPayInfo(position)

    override fun markRetainShown(position: String) {
        // Nothing is counted when no valid retain info exists for the position.
        val info = getNewRetainPayInfo(position) ?: return
        RetentionPayConfig.increaseExposeCount(position, info.gear.gearId.orEmpty(), info.event_scene)
    }

    /**
     * The result is forwarded only when payment info is not null, so a null info drops the result;
     * the two values of the close callback are ignored.
     */
    override fun showNewRetentionPayDialog(
        fragmentManager: FragmentManager,
        data: PvNewRetainPayInfo,
        retentionPayResult: (Boolean, PaymentInfo) -> Unit,
        dissmiss: () -> Unit
    ) {
        // The retain gear's own dialog, as the cashier opens it (the base dialog has no view of its own).
        showRetainGearDialog(fragmentManager, data, null, { success, info -> if (info != null) retentionPayResult(success, info) }) { _, _ -> dissmiss() }
    }

    override fun showThirdPayConfirmDialog(
        fragmentManager: FragmentManager,
        data: PvThirdPayConfirmData,
        onConfirm: (PvCheckoutGear) -> Unit,
        onCancel: ((PvCheckoutGear) -> Unit)?
    ) {
        // Null gears from the dialog are dropped on both paths, and with no onCancel a cancel is
        // ignored; the dialog is tracked so dismissAll can close it.
        val dialog = PvThirdPayConfirmDialog.show(fragmentManager, data, { it?.let(onConfirm) }, { gear -> gear?.let { onCancel?.invoke(it) } })
        track(dialog)
    }

    /** Keeps the blocks a retain pay caller registers. */
    private class RetainCallbacks : PaymentCallbacks {
        /**
         * Stays null until the caller registers a block, and composeRetainPay then skips the call.
         */
        var visibility: ((Boolean) -> Unit)? = null
        var time: ((Long) -> Unit)? = null
        override fun onVisibilityChanged(block: (isVisible: Boolean) -> Unit) { visibility = block }
        /**
         * Blocks for the other callbacks are accepted and discarded.
         */
        override fun isInteractionEnabled(block: () -> Boolean?) {}
        override fun onResultChanged(block: (result: Boolean) -> Unit) {}
        override fun onShowPaymentResult(block: () -> PvPayPageOptions) {}
        override fun onTimeUpdated(block: (time: Long) -> Unit) { time = block }
        override fun onNavigate(block: () -> Trackable) {}
        override fun onClose(block: () -> Unit) {}
    }
}
