/*
 * Shows a cancelable bottom sheet that displays a membership expiry date and reports window
 * events. showDialog first stores the tracker in a companion field that every instance shares. It
 * then puts the date into the fragment's arguments and shows the fragment. onViewCreated reads the
 * date back, fills the views and wires the confirm button. A "pop_window" event is sent from
 * onResume and a "click_window" event from the button, and both are built on the same window-name
 * params.
 */
package com.torbedor.read.welriria.mine.ui.dialog

import databinding.ListenerAdapter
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
 * 会员有效期弹窗
 */
class PvMembershipExpiryDateDialogFragment : BaseBottomDialogFragment() {

    /**
     * Serializable, so it can be stored in the arguments Bundle under "key_data" and read back
     * after the fragment is recreated.
     */
    data class PvExpiryDateData(val expiryDate: String) : Serializable

    private lateinit var viewBinding: ListenerAdapter
    private var expiryData: PvExpiryDateData? = null

    companion object {
        /**
         * Static, so the most recent showDialog or setViewTrack call decides which tracker every
         * instance reports to; null turns off both events.
         */
        private var viewTrack: ViewTrack? = null

        fun setViewTrack(track: ViewTrack?) {
            viewTrack = track
        }

        fun showDialog(
            fm: FragmentManager?,
            track: ViewTrack?,
            data: PvExpiryDateData
        ) {
            // The tracker is replaced even when fm is null and no dialog is shown.
            setViewTrack(track)
            fm?.let {
                PvMembershipExpiryDateDialogFragment().apply {
                    arguments = Bundle().apply {
                        putSerializable("key_data", data)
                    }
                    show(it, "membership_expiry_date_dialog_fragment")
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        viewBinding = ListenerAdapter.inflate(layoutInflater)
        return viewBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // 参数获取
        @Suppress("DEPRECATION")
        arguments?.let {
            // If the key is missing or holds another type, the safe cast leaves expiryData null,
            // and bindViews then sets no text.
            expiryData = it.getSerializable("key_data") as? PvExpiryDateData
        }

        bindViews()

        // 设置点击事件
        viewBinding.confirmButton.setOnClickListener {
            // 上报埋点点击事件（窗口级）
            viewTrack?.apply {
                val params = buildWindowParams()
                // The click event carries the window name plus "content" = "ok", while the show
                // event carries only the window name.
                params.putIfAbsent("content", "ok")
                trackWithFlags("click_window", params)
            }
            dismiss()
        }
    }

    /**
     * Runs on every resume, so a dialog that comes back to the foreground reports "pop_window"
     * again.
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
                // Full width and content height, pinned to the bottom and using the bottom-sheet
                // animation.
                setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
                setBackgroundDrawable(ColorDrawable(ContextCompat.getColor(requireContext(), ThemeColorRes.backgroundColor)))
                setGravity(Gravity.BOTTOM)
                setWindowAnimations(ThemeAnimRes.bottomSheetAnimation)
            }
        }
    }

    private fun bindViews() {
        // Without data, it returns before any text is set, including the localized title and
        // button text.
        val data = expiryData ?: return
        // 标题
        viewBinding.expiryTitle.text = LocalizedStrings.getString(StringRes.membershipExpiryTitle)
        viewBinding.expiryDate.text = data.expiryDate
        viewBinding.expiryLabel.text = LocalizedStrings.getString(StringRes.membershipExpiryLabel)
        viewBinding.confirmButton.text = LocalizedStrings.getString(StringRes.ok)
    }

    /**
     * Builds a new object on each call, so the "content" key added for a click does not carry over
     * into later events.
     */
    private fun buildWindowParams(): JSONObject {
        return JSONObject().apply {
            putIfAbsent("window_name", "会员有效期弹窗")
        }
    }
}
