/*
 * Shows a bottom-sheet cashier whose Compose content is laid out in the app's text direction. It
 * is backed by PvCashierViewModel and by options parsed from the fragment arguments. Every tracked
 * page event gets cashier, platform, series and episode fields, unless the event already set them.
 * Payment results and closing go to a listener found in PayListenerRegistry by the token in the
 * arguments; on dismissal the cashier state is reset and that listener is removed. A back-press
 * callback is added in onResume and removed in onPause, so it only acts while the fragment is
 * resumed.
 */
package com.torbedor.read.welriria.incentive.web.business.pay.paymentnew.compose

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection
import androidx.fragment.app.viewModels
import app.billing.pricing.PaymentInfo
import app.cashier.mock.CashierView
import app.grade.model.CommonPrefs
import app.payment.listener.PayListenerRegistry
import app.theme.EvaTheme
import app.theme.EvaTrack.EvaTrackPage
import app.track.PageViewTrack
import app.track.Trackable
import app.track.bindViewTrack
import app.track.putIfAbsent
import app.track.trackViewEvent
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.torbedor.read.welriria.app.language.LanguageHelper
import com.torbedor.read.welriria.incentive.web.business.pay.PvNativePayDialogFragment
import org.json.JSONObject
import pay.options.PvPayPageOptions

class PvCashierHalfFragment : BottomSheetDialogFragment(), CashierView {
    private var backPressedCallback: OnBackPressedCallback? = null
    /**
     * Constant true, so isCashierVisible always reports true.
     */
    private val cancelable = true
    override fun getDisplayName(): String = "cashier"

    companion object {
        /**
         * Called once through optionsLazy; a null result leaves the tracking fields null and makes
         * the back handler return early.
         */
        private fun createOptions(fragment: PvCashierHalfFragment): PvPayPageOptions? {
            return PvPayPageOptions.fromBundle(fragment.arguments)
        }

        /**
         * putIfAbsent keeps values the event already set, so event-specific fields win over these
         * defaults. Always returns true; a null json is returned untouched.
         */
        private fun fillCashierParams(
            fragment: PvCashierHalfFragment,
            trackable: Trackable,
            eventName: String,
            json: JSONObject?
        ): Boolean {
            json ?: return true
            val data = fragment.viewModel.getCashierData()
            json.putIfAbsent("cashier_id", data?.schemeId)
            json.putIfAbsent("platform_name", fragment.viewModel.rechargeTypeOf.toString())
            json.putIfAbsent("put_user", if (CommonPrefs.isDramaVideoEnabled(false)) "1" else "0")
            val options = fragment.options
            json.putIfAbsent("duanju_id", options?.lordeRexId)
            json.putIfAbsent("duanju_name", options?.lordeRexName)
            json.putIfAbsent("juji_id", options?.episodeId)
            json.putIfAbsent("juji_name", options?.episodeName)
            json.putIfAbsent("type", "combined_single_step")
            json.putIfAbsent("page", fragment.getDisplayType())
            json.putIfAbsent("page_type", fragment.getDisplayName())
            return true
        }
    }

    override fun getDisplayType(): String = "收银台"
    override val isCashierVisible: Boolean
        get() = cancelable

    /**
     * Computed on first access and cached, so later changes to arguments are not seen.
     */
    private val optionsLazy: PvPayPageOptions? by lazy { createOptions(this) }
    override val options: PvPayPageOptions?
        get() = optionsLazy

    override val extras: Bundle?
        get() = arguments

    private val viewModelLazy by viewModels<PvCashierViewModel>()
    override val viewModel: PvCashierViewModel
        get() = viewModelLazy

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val ctx = requireContext()
        val composeView = ComposeView(ctx).also {
            // The View direction and the LocalLayoutDirection below are set separately: the first
            // governs View layout, the second Compose layout. Both come from
            // LanguageHelper.isRtl().
            it.layoutDirection =
                if (LanguageHelper.isRtl()) View.LAYOUT_DIRECTION_RTL else View.LAYOUT_DIRECTION_LTR
        }
        val track = PageViewTrack(this, composeView) { trackable, eventName, json ->
            fillCashierParams(this, trackable, eventName, json)
        }
        composeView.bindViewTrack(track)
        composeView.setContent {
            val layoutDir = if (LanguageHelper.isRtl()) LayoutDirection.Rtl else LayoutDirection.Ltr
            CompositionLocalProvider(LocalLayoutDirection provides layoutDir) {
                EvaTheme {
                    EvaTrackPage(track) {
                        CashierScreenWithOwner(host = this@PvCashierHalfFragment)
                    }
                }
            }
        }
        return composeView
    }
    override fun onPayResult(isSuccess: Boolean, paymentInfo: PaymentInfo) {
        // A missing token becomes "", so nothing is relayed, and even a successful payment does
        // not close the sheet.
        val token = arguments?.getString("idrama_pay_listener_token").orEmpty()
        if (token.isBlank()) return

        PayListenerRegistry.get(token)?.let { listener ->
            if (isSuccess) listener.onPaySuccess(paymentInfo)
            else listener.onPayFailed(paymentInfo, "", "")
        }
        if (isSuccess) {
            // On success setHasInteraction closes the sheet, resets the cashier and unregisters
            // the listener.
            setHasInteraction(false)
        }
    }

    // Closes this cashier and opens the native pay dialog with the same arguments.
    fun switchToNativePay() {
        val activity = requireActivity()
        val fm = activity.supportFragmentManager
        // Copies the arguments so the native dialog gets its own bundle, including the listener
        // token.
        val arg = Bundle(arguments)
        PvNativePayDialogFragment.newInstance(fm, arg)
        fm.executePendingTransactions() // the dialog takes the cached cashier and the listener before dismissing resets and unregisters them
        dismissAllowingStateLoss()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Runs before the token check, so the cashier is reset even when no listener exists.
        viewModel.resetCashier()
        val token = arguments?.getString("idrama_pay_listener_token").orEmpty()
        if (token.isBlank()) return

        PayListenerRegistry.get(token)?.let {
            it.onDismiss()
            it.onInteractionChanged(false)
        }
        // Removed after the callbacks, so the listener is notified once and later lookups with
        // this token find nothing.
        PayListenerRegistry.remove(token)
    }
    override fun onPause() {
        // Dropping the callback when paused stops it from intercepting back; onResume registers a
        // fresh one.
        backPressedCallback?.remove()
        backPressedCallback = null
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Removes any leftover first, so at most one callback from this fragment is registered.
        backPressedCallback?.remove()
        backPressedCallback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // The callback is enabled, so back is consumed here even when options are null and
                // nothing else happens.
                val options = options ?: return
                // When the view model does not handle the back press, the sheet closes and a close
                // click is tracked with the current scheme and gear.
                if (!viewModel.tryHandleBackPress(options, "play_orderinsert_retain")) {
                    setHasInteraction(false)
                    val rootView = this@PvCashierHalfFragment.view
                    if (rootView != null) {
                        val event = this@PvCashierHalfFragment.getClickTrackEvent()
                        val params = JSONObject().apply {
                            putIfAbsent("position", "关闭")
                            val schemeId = viewModel.getSchemeId()
                            // Falls back to the same literal as position when there is no scheme
                            // id.
                            putIfAbsent("content", schemeId ?: "关闭")
                            val currentGear = viewModel.getCurrentGear()
                            putIfAbsent("gear_id", currentGear?.gearId)
                        }
                        rootView.trackViewEvent(event, params)
                    }
                }
                // Cleared after every back press that had options, whether or not the view model
                // handled it.
                viewModel.setSchemeId(null)
            }
        }
        // Passing this as owner ties the callback to the fragment lifecycle; the callback was just
        // assigned, so it is non-null.
        requireActivity().onBackPressedDispatcher.addCallback(this, backPressedCallback!!)
    }

    override fun setHasInteraction(hasInteraction: Boolean) {
        // Performs the same reset and listener steps as onDismiss, after starting the dismissal.
        dismissAllowingStateLoss()
        viewModel.resetCashier()
        val token = arguments?.getString("idrama_pay_listener_token").orEmpty()
        if (token.isBlank()) return

        PayListenerRegistry.get(token)?.let {
            it.onDismiss()
            it.onInteractionChanged(false)
        }
        PayListenerRegistry.remove(token)
    }
}
