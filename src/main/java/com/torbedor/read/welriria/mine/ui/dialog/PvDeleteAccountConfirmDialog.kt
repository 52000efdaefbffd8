/*
 * Shows a bottom-sheet confirmation that enables its confirm button only once the user types
 * exactly "DELETE". show() stores the caller's callback in the companion and passes the event map
 * in the arguments; onViewCreated reads that map back for event logging. Confirming checks the
 * network, runs the callback, reports a click and dismisses. Dismissing any other way reports a
 * close. The confirmed flag makes sure only one of the two reports is sent.
 */
package com.torbedor.read.welriria.mine.ui.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.FragmentManager
import databinding.PvDeleteAccountDialogBinding
import java.util.HashMap
import app.unlock.stat.StringResources
import webview.report.attachEventLogger
import webview.report.reportClick
import webview.report.reportClose
import webview.report.reportPopWindow
import app.theme.StringRes2
import app.libbase.SoldaTiaUtils

class PvDeleteAccountConfirmDialog : BaseBottomDialogFragment(), View.OnClickListener, TextWatcher {

    companion object {
        /**
         * Shared by every instance; show() sets it and onDestroy clears it.
         */
        private var mConfirmListener: (() -> Unit)? = null

        fun show(
            fragmentManager: FragmentManager,
            eventMap: HashMap<String, String>,
            confirmListener: (() -> Unit)?,
        ) {
            // Any exception thrown while building or showing the dialog is caught and discarded,
            // so the caller gets no signal that it failed.
            runCatching {
                PvDeleteAccountConfirmDialog().apply {
                    mConfirmListener = confirmListener
                    arguments = Bundle().also { args ->
                        args.putSerializable("key_event_map", eventMap)
                    }
                }.show(fragmentManager, "PvDeleteAccountConfirmDialog")
            }
        }
    }

    private lateinit var viewBinding: PvDeleteAccountDialogBinding
    private var eventMap: HashMap<String, String>? = null
    private var confirmed = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        viewBinding = PvDeleteAccountDialogBinding.inflate(inflater, container, false)
        return viewBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The safe cast gives null if the key is missing or holds another type, and logging then
        // gets a null map.
        eventMap = arguments?.getSerializable("key_event_map") as? HashMap<String, String>
        viewBinding.titleText.text = StringResources.getStringFromRes(StringRes2.deleteAccountConfirmTitle)
        viewBinding.descText.text = StringResources.getStringFromRes(StringRes2.deleteAccountConfirmDesc)
        viewBinding.noteText.text = StringResources.getStringFromRes(StringRes2.deleteAccountConfirmNote)
        viewBinding.confirmButton.text = StringResources.getStringFromRes(StringRes2.deleteAccountConfirmButton)
        // Must match the literal that isDeleteTextEntered compares against.
        viewBinding.confirmInput.hint = "DELETE"
        viewBinding.confirmButton.setOnClickListener(this)
        viewBinding.confirmInput.addTextChangedListener(this)
        // The button starts disabled at 0.35 alpha until the input matches.
        updateConfirmButton(false)
        viewBinding.root.attachEventLogger(eventMap, "删除账号挽留弹窗")
        viewBinding.root.reportPopWindow()
    }

    override fun onStart() {
        super.onStart()
        // Placed after super.onStart() so it overrides the base class setting isCancelable to
        // false.
        isCancelable = true
        dialog?.setCanceledOnTouchOutside(true)
        // Replaces the base listener; returning false lets back reach the default handling, so
        // back dismisses this dialog.
        dialog?.setOnKeyListener { dialogInterface, keyCode, event ->
            consumeKey(dialogInterface, keyCode, event)
        }
        // The keyboard stays hidden on open, and the window resizes when the keyboard appears.
        dialog?.window?.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE,
        )
    }

    override fun onDismiss(dialog: DialogInterface) {
        // confirmed is already true after a confirm, so only other dismissals report a close; a
        // repeated onDismiss reports nothing.
        if (!confirmed) {
            confirmed = true
            viewBinding.root.reportClose()
        }
        super.onDismiss(dialog)
    }

    override fun onClick(v: View) {
        if (v == viewBinding.confirmButton) {
            if (!viewBinding.confirmButton.isEnabled) {
                return
            }
            // With no network the click is ignored and the dialog stays open.
            if (!SoldaTiaUtils.checkNetworkAvailable()) {
                return
            }
            mConfirmListener?.invoke()
            confirmed = true
            viewBinding.root.reportClick("Confirm")
            dismissAllowingStateLoss()
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

    override fun afterTextChanged(s: Editable?) {
        // Runs after every edit, so deleting a character disables the button again.
        updateConfirmButton(isDeleteTextEntered())
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the companion callback so it is not held after this fragment goes away.
        mConfirmListener = null
    }

    private fun isDeleteTextEntered(): Boolean {
        // The match is exact and case-sensitive, so "delete" or "DELETE " with a trailing space
        // keeps the button disabled.
        return TextUtils.equals("DELETE", viewBinding.confirmInput.text.toString())
    }

    private fun updateConfirmButton(enabled: Boolean) {
        viewBinding.confirmButton.isEnabled = enabled
        viewBinding.confirmButton.alpha = if (enabled) 1.0f else 0.35f
    }

    private fun consumeKey(dialog: DialogInterface, keyCode: Int, event: KeyEvent): Boolean {
        return false
    }
}
