/*
 * Full-screen dialog shown after a reservation succeeds, which reports a pop event when it appears
 * and a click event when a button is pressed. showIfNeeded stores the data item, tracker and extra
 * params in companion fields and shows a new dialog. The instance reads those fields to build its
 * Compose content and tracking payloads. onResume sends the pop event and sets resumed, which with
 * the stored instance blocks further shows until onDestroy clears all the shared state.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.fragment

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

import app.zenrario.ZenraRioLocalIxdaTra
import app.theme.ColorRes
import app.track.ViewTrack
import app.track.trackWithFlags
import org.json.JSONObject
import ixdatra.reserved.dialog.ReservedSuccessDialogContent

class PvReservedSuccessDialog : DialogFragment() {
    companion object {
        /**
         * These companion fields are shared by every instance, so only one dialog's data is held
         * at a time, from showIfNeeded until onDestroy.
         */
        private var instance: PvReservedSuccessDialog? = null
        private var ixdaTra: ZenraRioLocalIxdaTra? = null
        private var viewTrack: ViewTrack? = null
        private var extraParams: JSONObject? = null

        private var resumed = false

        fun isReservedShowing(): Boolean {
            val currentInstance = instance
            // resumed keeps this true from the first onResume until onDestroy, even when the
            // stored instance is not visible.
            return (currentInstance != null && currentInstance.isAdded && currentInstance.isVisible) || resumed
        }

        fun showIfNeeded(
            fragmentManager: FragmentManager,
            ixdaTra: ZenraRioLocalIxdaTra?,
            viewTrack: ViewTrack?,
            params: JSONObject?
        ) {
            // With a null ixdaTra nothing is shown, since onCreateView renders no content without
            // it.
            if (isReservedShowing() || ixdaTra == null) return

            this.viewTrack = viewTrack
            this.ixdaTra = ixdaTra
            extraParams = params
            // show can throw, for example after the fragment manager has saved its state; the
            // failure is swallowed, instance stays unchanged, and the fields set above remain.
            runCatching {
                val dialog = PvReservedSuccessDialog()
                dialog.show(fragmentManager, "PvReservedSuccessDialog")
                instance = dialog
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing these lets the next showIfNeeded call proceed.
        instance = null
        ixdaTra = null
        viewTrack = null
        extraParams = null
        resumed = false
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        return ComposeView(requireContext()).apply {
            setContent {
                ixdaTra?.let {
                    // index 0 is the confirm button, 1 the close button
                    ReservedSuccessDialogContent(it) { index ->
                        reportClick(
                            when (index) {
                                0 -> "OK"
                                1 -> "关闭"
                                else -> ""
                            }
                        )
                        // The click is reported before dismiss, while ixdaTra and viewTrack are
                        // still set; onDestroy clears them later.
                        dismiss()
                    }
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // pop_window is sent on every resume, for example after returning from the background, not
        // only the first time.
        trackPopWindow()
        resumed = true
    }

    override fun onStart() {
        super.onStart()
        // Taps outside do not close the dialog; the window fills the screen over a theme-colour
        // background.
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.window?.apply {
            setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT
            )
            setBackgroundDrawable(ColorDrawable(context.getColor(ColorRes.tagTextColor)))
            setGravity(Gravity.CENTER)
        }
    }

    private fun reportClick(content: String) {
        (extraParams ?: JSONObject()).apply {
            runCatching {
                put("window_name", "预约成功弹窗")
                put("duanju_name", ixdaTra?.ixdaTraName)
                put("duanju_id", ixdaTra?.ixdaTraId)
            }
            viewTrack?.let {
                // content is added only when a tracker exists; otherwise no click event is sent.
                runCatching { put("content", content) }
                it.trackWithFlags("click_window", this)
            }
        }
    }

    private fun trackPopWindow() {
        (extraParams ?: JSONObject()).apply {
            runCatching {
                put("window_name", "预约成功弹窗")
                put("duanju_name", ixdaTra?.ixdaTraName)
                put("duanju_id", ixdaTra?.ixdaTraId)
            }
            viewTrack?.trackWithFlags("pop_window", this)
        }
    }
}
