/*
 * Base dialog fragment that, each time it starts, stretches its window to fill the screen with a
 * transparent background, makes it non-cancelable, catches the back key release and applies an
 * immersive status and navigation bar style. Subclasses show one nested progress dialog through
 * showProgress and hide it through dismissProgress. onDestroyView also dismisses it, so it does
 * not outlive the view.
 */
package com.torbedor.read.welriria.business.base.components

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.KeyEvent
import androidx.fragment.app.DialogFragment
import com.gyf.immersionbar.ImmersionBar
import com.torbedor.read.welriria.business.base.PvOverseaProgressDialog

open class BaseDialogFragment : DialogFragment() {
    private var progressDialog: PvOverseaProgressDialog? = null

    override fun dismiss() {
        // Any exception from the framework dismiss is caught and dropped, so a failing call has no
        // effect instead of crashing.
        runCatching {
            super.dismiss()
        }
    }


    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the field lets a later showProgress create a fresh dialog.
        progressDialog?.dismissAllowingStateLoss()
        progressDialog = null
    }

    override fun onStart() {
        super.onStart()
        val dialog = dialog
        if (dialog != null) {
            val window = dialog.window
            if (window != null) {
                isCancelable = false
                // -1 is MATCH_PARENT for width and height, and ColorDrawable(0) is fully
                // transparent, so only the content layout is visible.
                window.setLayout(-1, -1)
                window.setBackgroundDrawable(ColorDrawable(0))
                // 设置Dialog的位置
                window.setGravity(Gravity.CENTER)
            }
        }
        // The listener is set again on every onStart. Returning true reports the event as handled.
        getDialog()?.setOnKeyListener { di: DialogInterface, i: Int, event: KeyEvent ->
            isBackKeyUp(di, i, event)
        }
        ImmersionBar.with(this).fullScreen(false)
            .transparentStatusBar().navigationBarColorInt(Color.BLACK).navigationBarDarkIcon(false).statusBarDarkFont(false).init()
    }

    companion object {
        private fun isBackKeyUp(di: DialogInterface, i: Int, event: KeyEvent): Boolean {
            // Only the back key's ACTION_UP returns true; its ACTION_DOWN and all other keys
            // return false and get default handling.
            return if (i == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
                true
            } else {
                false
            }
        }
    }

    protected fun dismissProgress() {
        // Uses the state-loss-tolerant dismiss, the same as onDestroyView.
        progressDialog?.dismissAllowingStateLoss()
        progressDialog = null

    }

    /**
     * Shows one progress dialog until dismissProgress or onDestroyView clears it; a call while it
     * is shown does nothing.
     */
    protected fun showProgress() {
        if (progressDialog == null) {
            progressDialog = PvOverseaProgressDialog()
            progressDialog?.show(childFragmentManager, "loading")
        }
    }

}
