/*
 * Shows a full-screen, non-cancelable discount offer dialog and reports its display and clicks to
 * a tracker. Callers go through showDialog, which fills the companion's shared static state
 * (tracker, episode item, dismiss callback, showing flag) and gives the new instance its data and
 * subscribe callback before showing it. The view is inflated in onCreateView, and its clicks are
 * wired and its fields filled in onViewCreated. onResume and onPause keep the shared showing flag
 * in step with the dialog. Closing tracks the click, dismisses the dialog and runs the shared
 * dismiss callback; subscribing runs the instance's callback only when the network is up.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.fragment

import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Shader
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.compose.runtime.internal.StabilityInferred
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

import app.ui.binding.LimitedTimeDiscountBinding
import app.identity2.Identifiable
import app.libbase.SoldaTiaUtils
import app.unlock.stat.LocalizedStrings
import app.theme.ColorRes
import app.theme.StringRes2
import app.ToastUtil
import app.track.ViewTrack
import app.track.putIfAbsent
import app.track.trackWithFlags
import app.unlock.LordeRexEpisodeVodUI
import app.density.ViewUtils

import org.json.JSONObject

/**
 * 限时优惠弹窗
 *
 */
@StabilityInferred(parameters = 0)
class PvLimitedTimeDiscountDialogFragment : DialogFragment() {

    /**
     * Assigned in onCreateView; as a lateinit property, reading it before then throws.
     */
    private lateinit var viewBinding: LimitedTimeDiscountBinding

    /**
     * Set only by showDialog; when it is null, bindData returns early and the layout keeps its
     * inflated defaults.
     */
    private var data: PvDiscountData? = null
    /**
     * Called only from onSubscribeClick, after the network check passes.
     */
    private var subscribeCallback: (() -> Unit)? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflates through the fragment's own layoutInflater, not the inflater parameter, without
        // attaching to the container.
        viewBinding = LimitedTimeDiscountBinding.inflate(layoutInflater)
        return viewBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewBinding.pvClose.setOnClickListener {
            onCloseClick(it)
        }
        viewBinding.pvTvSubscribe.setOnClickListener {
            onSubscribeClick(it)
        }
        // Runs after the listeners are wired; it needs viewBinding, which onCreateView has already
        // set.
        bindData()
    }

    override fun onResume() {
        super.onResume()
        // True only between onResume and onPause, so the flag turns false while the dialog is in
        // the background.
        isShowing = true

        // Fires on every resume, so the pop_window event is sent again each time the dialog
        // returns from the background.
        viewTrack?.trackWithFlags("pop_window", buildTrackParams())
    }

    override fun onPause() {
        super.onPause()
        isShowing = false
    }

    private fun bindData() {
        val discountData = data ?: return
        viewBinding.pvTvTitle.text = discountData.title
        // Posted so the gradient is built after layout, when the title's width is measured; at
        // bind time the width may still be 0.
        viewBinding.pvTvTitle.post {
            applyTitleGradient()
        }
        viewBinding.pvTvExpireTime.text = discountData.expireTime
        viewBinding.pvTvSubtitle.text = LocalizedStrings.string(StringRes2.discountSubtitle)
        viewBinding.pvTvDescription.text = LocalizedStrings.string(StringRes2.discountDescription)
        val lp = viewBinding.pvTvDiscountPrice.layoutParams as LinearLayout.LayoutParams
        // An empty offText hides its view and adds a 20dp top margin to the price, e.g. "" gives
        // GONE and dp2px(20); a non-empty value shows the text and sets the margin to 0.
        if (!TextUtils.isEmpty(discountData.offText)) {
            viewBinding.pvTvOffText.text = discountData.offText
            viewBinding.pvTvOffText.visibility = View.VISIBLE
            lp.topMargin = 0
        } else {
            viewBinding.pvTvOffText.visibility = View.GONE
            lp.topMargin = ViewUtils.dp2px(20).toInt()
        }
        // The params are set back on the view so the margin change takes effect.
        viewBinding.pvTvDiscountPrice.layoutParams = lp

        // A cycle that is null or outside 1..4 formats to "", so the label reads just "/ ".
        viewBinding.pvTvDiscountUnit.text = "/ ${formatCycle(discountData.unitDiscount)}"
        viewBinding.pvTvOriginalUnit.text = "/ ${formatCycle(discountData.unitOriginal)}"
        viewBinding.pvTvSubscribe.text = LocalizedStrings.string(StringRes2.subscribeButton)
        viewBinding.pvTvDiscountPrice.text = discountData.discountPrice
        viewBinding.pvTvOriginalPrice.text = discountData.originalPrice
    }

    private fun applyTitleGradient() {
        val titleView = viewBinding.pvTvTitle
        // A horizontal gradient from x=0 to the title's width; CLAMP extends the end colors past
        // those points.
        titleView.paint.shader = LinearGradient(
            0f,
            0f,
            titleView.width.toFloat(),
            0f,
            intArrayOf(Color.parseColor("#FFFAE5"), Color.parseColor("#FFDD76")),
            null,
            Shader.TileMode.CLAMP
        )
        // Redraws the title so the new paint shader is used.
        titleView.invalidate()
    }

    override fun onStart() {
        super.onStart()
        // Back presses and outside taps do not dismiss; only the close button or hide closes the
        // dialog.
        dialog?.setCancelable(false)
        // Fills the whole window and uses the mask color as its background.
        dialog?.window?.apply {
            setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            setBackgroundDrawable(
                ColorDrawable(
                    ContextCompat.getColor(
                        requireContext(),
                        ColorRes.dialogMask
                    )
                )
            )
            setGravity(Gravity.CENTER)
        }
    }

    override fun show(manager: FragmentManager, tag: String?) {
        runCatching {
            // Skips showing once state is saved, and runCatching swallows any other failure from
            // super.show.
            if (!manager.isStateSaved) {
                super.show(manager, tag)
            }
        }
    }

    override fun dismiss() {
        // Any exception from super.dismiss is swallowed.
        runCatching {
            super.dismiss()
        }
    }

    private fun buildTrackParams(): JSONObject {
        val params = JSONObject()
        // If the item is not a LordeRexEpisodeVodUI, the series and episode values below are null.
        val currentVod = vodItem as? LordeRexEpisodeVodUI
        params.putIfAbsent("window_name", "低价周档挽留弹窗")
        params.putIfAbsent("duanju_id", currentVod?.lordeRex?.seriesId)
        params.putIfAbsent("duanju_name", currentVod?.lordeRex?.seriesName)
        params.putIfAbsent("juji_id", currentVod?.episode?.episodeId)
        params.putIfAbsent("juji_name", currentVod?.episode?.order)
        params.putIfAbsent("before_subscribe_vip_type_gear_id", data?.pidOriginal)
        params.putIfAbsent("subscribe_vip_type_gear_id", data?.pidDiscount)
        return params
    }

    private fun onCloseClick(view: View) {
        // Tracks the close click, then dismisses, then runs the shared dismiss callback.
        viewTrack?.trackWithFlags("click_window", buildTrackParams().apply {
            putIfAbsent("content", "关闭")
        })
        dismiss()
        onDismissCallback?.invoke()
    }

    private fun onSubscribeClick(view: View) {
        // The click is tracked before the network check, so it is recorded even when offline.
        viewTrack?.trackWithFlags("click_window", buildTrackParams().apply {
            putIfAbsent("content", "subscribe")
        })
        val context = this.context
        // A null context means the fragment is detached; that case shows the same network toast.
        if (context == null || !SoldaTiaUtils.isNetworkAvailable(context)) {
            ToastUtil.showStringRes(StringRes2.networkUnavailable)
            return
        }
        // The dialog stays open; closing it after a subscribe is left to the callback.
        subscribeCallback?.invoke()
    }

    /**
     * Maps cycle codes 1 to 4 to localized unit strings; null and any other value give "".
     */
    fun formatCycle(cycle: Int?): String {
        if (cycle == null) return ""
        return when (cycle) {
            1 -> LocalizedStrings.string(StringRes2.cycleUnitOne)
            2 -> LocalizedStrings.string(StringRes2.cycleUnitTwo)
            3 -> LocalizedStrings.string(StringRes2.cycleUnitThree)
            4 -> LocalizedStrings.string(StringRes2.cycleUnitFour)
            else -> ""
        }
    }

    // 弹窗数据
    data class PvDiscountData(
        val title: String,
        val expireTime: String,
        val offText: String,
        val discountPrice: String?,
        val originalPrice: String?,
        val unitDiscount: Int?,
        val unitOriginal: Int?,
        val pidOriginal: String?,
        val pidDiscount: String?
    )

    /**
     * A single set of static state shared by every instance and overwritten on each showDialog.
     */
    companion object {
        private var isShowing: Boolean = false

        private var viewTrack: ViewTrack? = null
        private var vodItem: Identifiable? = null

        fun isShowing(): Boolean = isShowing

        // 销毁监听
        private var onDismissCallback: (() -> Unit)? = null

        fun setViewTrack(viewTrack: ViewTrack?) {
            this.viewTrack = viewTrack
        }

        fun setVodItem(vodItem: Identifiable?) {
            this.vodItem = vodItem
        }

        fun setOnDismissCallback(callback: (() -> Unit)?) {
            this.onDismissCallback = callback
        }

        /**
         * Returns the callback last stored by showDialog or setOnDismissCallback.
         */
        fun getOnDismissCallback(): (() -> Unit)? = onDismissCallback

        /**
         * 触发关闭回调
         *
         */
        fun invokeOnDismiss() {
            // Runs the same callback the close button runs, for callers that close the dialog some
            // other way.
            getOnDismissCallback()?.invoke()
        }

        fun showDialog(
            fragmentManager: FragmentManager,
            viewTrack: ViewTrack?,
            data: PvDiscountData,
            vodItem: Identifiable?,
            subscribeCallback: () -> Unit,
            onDismiss: () -> Unit
        ) {
            setViewTrack(viewTrack)
            // Uses the same state-saved check as show, so the flag stays false when showing is
            // skipped.
            isShowing = !fragmentManager.isStateSaved
            setVodItem(vodItem)
            val fragment = PvLimitedTimeDiscountDialogFragment().apply {
                this.data = data
                this.subscribeCallback = subscribeCallback
            }
            // Stored statically, so a later showDialog replaces the callback for any dialog still
            // open.
            setOnDismissCallback(onDismiss)
            fragment.show(fragmentManager, "limited_time_discount_dialog_fragment")
        }

        fun hide(fragmentManager: FragmentManager) {
            isShowing = false
            // Finds the dialog by the tag showDialog uses and closes it even after state is saved;
            // the dismiss callback is not run here.
            val fragment = fragmentManager.findFragmentByTag("limited_time_discount_dialog_fragment") as? PvLimitedTimeDiscountDialogFragment
            fragment?.dismissAllowingStateLoss()
        }
    }
}
