/*
 * Shows a cancelable bottom sheet that confirms a restored renewal, with a congratulation line and
 * a description supplied by the caller. showDialog sets the companion tracker that all instances
 * share. It then passes the two strings through the arguments Bundle and shows the fragment.
 * onViewCreated restores them, binds the texts and wires the confirm button. Tracking sends
 * "pop_window" on each resume and "click_window" with "content" = "ok" before the dialog is
 * dismissed.
 */
package com.torbedor.read.welriria.mine.ui.dialog

import databinding.ProgressListener
import theme.StringRes
import app.track.ViewTrack
import app.track.putIfAbsent
import app.track.trackWithFlags
import app.unlock.stat.LocalizedStrings
import common.ThemeAnimRes
import common.ThemeColorRes
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import java.io.Serializable
import org.json.JSONObject

/**
 * 恢复续订成功提醒弹窗
 */
class PvRenewalReminderDialogFragment : BaseBottomDialogFragment() {

    /**
     * Both strings are shown exactly as passed in; the title and button text come from
     * LocalizedStrings instead.
     */
    data class PvReminderData(val congrats: String, val description: String) : Serializable

    private lateinit var viewBinding: ProgressListener
    private var reminderData: PvReminderData? = null

    companion object {
        /**
         * Shared by every instance and overwritten by each showDialog call; while it is null, no
         * events are sent.
         */
        private var viewTrack: ViewTrack? = null

        fun setViewTrack(track: ViewTrack?) {
            viewTrack = track
        }

        fun showDialog(
            fm: FragmentManager?,
            track: ViewTrack?,
            data: PvReminderData
        ) {
            // Runs before the null check on fm, so a call with no FragmentManager still replaces
            // the tracker.
            setViewTrack(track)
            fm?.let {
                PvRenewalReminderDialogFragment().apply {
                    arguments = Bundle().apply {
                        putSerializable("key_data", data)
                    }
                    show(it, "renewal_reminder_dialog_fragment")
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        viewBinding = ProgressListener.inflate(layoutInflater)
        return viewBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // 参数获取
        @Suppress("DEPRECATION")
        arguments?.let {
            // A missing key or a value of another type leaves reminderData null instead of
            // throwing.
            reminderData = it.getSerializable("key_data") as? PvReminderData
        }

        bindViews()

        // 设置点击事件
        viewBinding.confirmButton.setOnClickListener {
            // 上报埋点点击事件（窗口级）
            viewTrack?.apply {
                val params = buildWindowParams()
                // Adds the button label to a fresh copy of the window params, so only click events
                // carry "content".
                params.putIfAbsent("content", "ok")
                trackWithFlags("click_window", params)
            }
            dismiss()
        }
    }

    /**
     * Called again after each pause, so one dialog can report "pop_window" more than once.
     */
    override fun onResume() {
        super.onResume()
        // 埋点上报
        viewTrack?.apply {
            trackWithFlags("pop_window", buildWindowParams())
        }
    }

    override fun onStart() {
        super.onStart()
        dialog?.apply {
            setCancelable(true)
            window?.apply {
                // Spans the full width, takes the content's height and sits at the bottom with the
                // sheet animation.
                setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
                setBackgroundDrawable(ColorDrawable(ContextCompat.getColor(requireContext(), ThemeColorRes.backgroundColor)))
                setGravity(Gravity.BOTTOM)
                setWindowAnimations(ThemeAnimRes.bottomSheetAnimation)
            }
        }
    }

    private fun bindViews() {
        // With no data, it returns before any text is set, so the title and button also keep their
        // layout defaults.
        val data = reminderData ?: return
        // 标题
        viewBinding.reminderTitle.text = LocalizedStrings.getString(StringRes.renewalReminderTitle)
        viewBinding.congratsText.text = data.congrats
        viewBinding.descriptionText.text = data.description
        viewBinding.confirmButton.text = LocalizedStrings.getString(StringRes.ok)
    }

    private fun buildWindowParams(): JSONObject {
        // Rebuilt on every call, so each event starts with only the window name.
        return JSONObject().apply {
            putIfAbsent("window_name", "恢复续订成功提醒")
        }
    }
}
