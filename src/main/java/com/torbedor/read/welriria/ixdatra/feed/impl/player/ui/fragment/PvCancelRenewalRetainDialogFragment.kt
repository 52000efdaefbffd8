/*
 * Shows a full-screen dialog that asks the user to renew a subscription and logs its pop-up and
 * clicks through a view tracker. Callers use showRenewDialog, which puts the tracker, the played
 * item, the player view model and a dismiss callback into companion fields shared by every
 * instance. It then attaches a new fragment under a fixed tag, which dismiss looks up later. The
 * renewal texts and the subscribe action live on the instance and are bound once the view exists,
 * while lifecycle callbacks keep a static resumed flag.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.fragment

import app.MainThreadHandler
import app.ToastUtil
import app.identity2.Identifiable
import app.libbase.SoldaTiaUtils
import app.theme.ColorRes
import app.theme.StringRes2
import app.ui.binding.DetailInfoBinding
import app.unlock.LordeRexEpisodeVodUI
import app.unlock.stat.LocalizedStrings
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Shader
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import app.track.ViewTrack
import app.track.putIfAbsent
import app.track.trackWithFlags
import java.io.Serializable
import org.json.JSONObject
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player.PvLordeRexPlayerViewModel

class PvCancelRenewalRetainDialogFragment : DialogFragment() {

    /**
     * This state is static, so all instances share it; a second showRenewDialog call overwrites
     * the tracker, item, view model and callback of the first.
     */
    companion object {
        private var viewTrack: ViewTrack? = null
        /**
         * Set true in onResume and false in onPause or dismiss, so it reports whether a dialog is
         * resumed rather than whether one is attached.
         */
        private var isResumed: Boolean = false
        /**
         * Only stored and read back through setKeepOpen and isKeepOpen; nothing shown here
         * branches on it.
         */
        private var isKeepOpen: Boolean = false
        /**
         * Cleared in onDismiss, so it is available only while the dialog is up.
         */
        private var dismissCallback: (() -> Unit)? = null
        private var vodItem: Identifiable? = null
        private var playerViewModel: PvLordeRexPlayerViewModel? = null

        fun isShowing(): Boolean {
            return isResumed
        }

        fun isDialogResumed(): Boolean {
            return isShowing()
        }

        fun setKeepOpen(keepOpen: Boolean) {
            isKeepOpen = keepOpen
        }

        fun isKeepOpen(): Boolean {
            return isKeepOpen
        }

        fun setDismissCallback(callback: (() -> Unit)?) {
            dismissCallback = callback
        }

        fun getDismissCallback(): (() -> Unit)? {
            return dismissCallback
        }

        fun invokeDismissCallback() {
            val callback = getDismissCallback()
            callback?.invoke()
        }

        fun setVodItem(vod: Identifiable?) {
            vodItem = vod
        }

        fun setViewTrack(track: ViewTrack?) {
            viewTrack = track
        }

        fun setResumed(viewed: Boolean) {
            isResumed = viewed
        }

        // Runs the dismiss callback once the player's controller is shown
        private fun checkControllerShown() {
            // Re-checks at call time, so a view model cleared by onDismiss or a hidden controller
            // makes this a no-op; the dialog itself is not dismissed here.
            val viewModel = playerViewModel ?: return
            if (!viewModel.getControllerShown()) return

            invokeDismissCallback()
        }

        /**
         * The companion fields must be set before show because onResume and the click handlers
         * read them.
         */
        fun showRenewDialog(
            fragmentManager: FragmentManager,
            viewTrack: ViewTrack?,
            data: PvRenewData,
            vod: Identifiable?,
            onSubscribe: () -> Unit,
            dismissCallback: () -> Unit,
            playerViewModel: PvLordeRexPlayerViewModel,
        ) {
            setViewTrack(viewTrack)
            // Inside the companion, this refers to the companion, so the parameter goes into the
            // shared field, not the fragment.
            this.playerViewModel = playerViewModel
            setVodItem(vod)
            // renewData and onSubscribe are plain instance fields, not fragment arguments, so a
            // fragment recreated by the system starts with both null.
            PvCancelRenewalRetainDialogFragment().apply {
                renewData = data
                this.onSubscribe = onSubscribe
            }.also {
                // The parameter shadows the companion field, so it is wrapped and stored through
                // setDismissCallback.
                setDismissCallback {
                    dismissCallback()
                }
                it.show(fragmentManager, "renew_subscription_dialog_fragment")
            }
        }

        fun dismiss(fragmentManager: FragmentManager) {
            isResumed = false
            // Uses the same tag as showRenewDialog; if no fragment of this type carries it, only
            // the flag reset takes effect.
            fragmentManager.findFragmentByTag("renew_subscription_dialog_fragment")
                ?.let { it as? PvCancelRenewalRetainDialogFragment }
                ?.dismissAllowingStateLoss()
        }

        private fun setDaysGradient(pvCancelRenewalRetainDialogFragment: PvCancelRenewalRetainDialogFragment) {
            val label = pvCancelRenewalRetainDialogFragment.viewBinding.label1
            // Vertical gradient from the label's top to its measured height; before layout the
            // height is zero, which is why bindData posts this call.
            label.paint.shader = LinearGradient(
                0f, 0f, 0f, label.height.toFloat(),
                intArrayOf(
                    Color.parseColor("#F9E5C3"),  // #F9E5C3
                    Color.parseColor("#E3C089"),  // #E3C089
                ),
                null,
                Shader.TileMode.CLAMP
            )
            label.invalidate() // 关键刷新
        }

        private fun onCloseClick(pvCancelRenewalRetainDialogFragment: PvCancelRenewalRetainDialogFragment, view: View?) {
            viewTrack?.trackWithFlags("click_window", pvCancelRenewalRetainDialogFragment.buildTrackParams().apply {
                putIfAbsent("content", "关闭")
            })
            // The callback runs before dismiss because onDismiss clears it; swapping the two lines
            // would drop the callback.
            dismissCallback?.invoke()
            pvCancelRenewalRetainDialogFragment.dismiss()
        }

        /**
         * Unlike close, a renew click leaves the dialog open; any dismissal is up to onSubscribe.
         */
        private fun onRenewClick(pvCancelRenewalRetainDialogFragment: PvCancelRenewalRetainDialogFragment, view: View?) {
            viewTrack?.trackWithFlags("click_window", pvCancelRenewalRetainDialogFragment.buildTrackParams().apply {
                putIfAbsent("content", "renewal")
            })
            val context = pvCancelRenewalRetainDialogFragment.context
            // A null context, as on a detached fragment, is treated like a missing network and
            // shows the no-network toast.
            if (context != null && SoldaTiaUtils.isNetworkAvailable(context)) {
                pvCancelRenewalRetainDialogFragment.onSubscribe?.invoke()
            } else {
                ToastUtil.showStringRes(StringRes2.noNetworkTip)
            }
        }

        /**
         * Maps cycles 1 to 4 to their labels; null or any other value, such as 0 or 5, yields an
         * empty string.
         */
        fun cycleText(cycle: Int?): String {
            return when {
                cycle == null -> ""
                cycle == 1 -> LocalizedStrings.getString2(StringRes2.cycle1Label)
                cycle == 2 -> LocalizedStrings.getString2(StringRes2.cycle2Label)
                cycle == 3 -> LocalizedStrings.getString2(StringRes2.cycle3Label)
                cycle == 4 -> LocalizedStrings.getString2(StringRes2.cycle4Label)
                else -> ""
            }
        }
    }

    data class PvRenewData(
        val title: String,
        val titleHighlight: String,
        val description: String,
        val descriptionHighlight: String,
        val days: String,
        val priceInfo: String,
        val pvBtnRenew: String,
        val gearId: String
    ): Serializable


    private var onSubscribe: (() -> Unit)? = null

    /**
     * Lets the delayed controller check hand off at most once per fragment instance, even across
     * repeated resumes.
     */
    private var controllerCheckHandled = false

    private var renewData: PvRenewData? = null

    private lateinit var viewBinding: DetailInfoBinding


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        viewBinding = DetailInfoBinding.inflateDefault(layoutInflater)
        return viewBinding.root
    }

    /**
     * Clearing the shared flag makes the delayed block from onResume skip if the dialog pauses
     * within the delay.
     */
    override fun onPause() {
        super.onPause()
        setResumed(false)
    }

    /**
     * Drops the static callback and view model so they do not outlive the dialog.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        setDismissCallback(null)
        playerViewModel = null
    }

    /**
     * pop_window fires on every resume, so coming back to the dialog logs it again.
     */
    override fun onResume() {
        super.onResume()
        setResumed(true)
        viewTrack?.trackWithFlags("pop_window", buildTrackParams())
        // The block needs the dialog still resumed, not yet handled, and the controller shown; a
        // pause at 300 ms sets the flag false and the block does nothing.
        MainThreadHandler.postDelayed(500) {
            if (isShowing() && !controllerCheckHandled && playerViewModel?.getControllerShown() == true) {
                controllerCheckHandled = true
                checkControllerShown()
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Back presses and outside taps cannot close the dialog, so the close icon or a dismiss
        // call has to end it.
        dialog?.setCancelable(false)
        dialog?.window?.apply {
            setLayout(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
            setBackgroundDrawable(ColorDrawable(ContextCompat.getColor(requireContext(), ColorRes.tagTextColor)))
            setGravity(Gravity.CENTER)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The icon acts as the close button and name as the renew button.
        viewBinding.icon.setOnClickListener {
            onCloseClick(this@PvCancelRenewalRetainDialogFragment, it)
        }

        viewBinding.name.setOnClickListener {
            onRenewClick(this@PvCancelRenewalRetainDialogFragment, it)
        }
        bindData()
    }

    private fun bindData() {
        // With no renewData the views keep their layout defaults.
        val data = renewData?: return
        // 1. 设置主标题：带颜色高亮
        val fullTitle = data.title
        val spannableTitle = SpannableStringBuilder(fullTitle)
        // Only the first match is colored: title "Renew now" with highlight "now" gives start 6
        // and a span from 6 to 9, and a missing highlight gives -1 and plain text.
        val titleStart = fullTitle.indexOf(data.titleHighlight)
        if (titleStart != -1) {
            spannableTitle.setSpan(
                ForegroundColorSpan(Color.parseColor("#FF6D1B")),
                titleStart,
                titleStart + data.titleHighlight.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        viewBinding.label4.text = spannableTitle

        // 2. 设置描述：带颜色高亮
        val fullDesc = data.description
        val spannableDesc = SpannableStringBuilder(fullDesc)
        val descStart = fullDesc.indexOf(data.descriptionHighlight)
        if (descStart != -1) {
            spannableDesc.setSpan(
                ForegroundColorSpan(Color.parseColor("#FF6D1B")),
                descStart,
                descStart + data.descriptionHighlight.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        viewBinding.label2.text = spannableDesc

        // 3. 设置天数（渐变色用 Shader）
        viewBinding.label1.text = data.days
        // Posted so it runs after layout, once label1 has a height for the gradient.
        viewBinding.label1.post {
            setDaysGradient(this@PvCancelRenewalRetainDialogFragment)
        }

        viewBinding.label3.text = data.priceInfo

        viewBinding.name.text = data.pvBtnRenew

    }

    /**
     * Builds fresh parameters on each call from the shared vodItem and this instance's renewData,
     * for the pop-up and both click events.
     */
    private fun buildTrackParams(): JSONObject {
        val item = vodItem

        // Series and episode fields are filled only for LordeRexEpisodeVodUI items. Otherwise
        // they are null.
        val vod = if (item is LordeRexEpisodeVodUI) item else null
        val params = JSONObject()
        params.putIfAbsent("window_name", "引导恢复续订")
        params.putIfAbsent("duanju_id", vod?.lordeRex?.seriesId)
        params.putIfAbsent("duanju_name", vod?.lordeRex?.seriesName)
        params.putIfAbsent("juji_id", vod?.episode?.episodeId)
        params.putIfAbsent("juji_name", vod?.episode?.order)
        // Both gear keys get the same gearId from renewData.
        params.putIfAbsent("before_subscribe_vip_type_gear_id", renewData?.gearId)
        params.putIfAbsent("subscribe_vip_type_gear_id", renewData?.gearId) // 用户续订的VIP档位
        return params
    }
}
