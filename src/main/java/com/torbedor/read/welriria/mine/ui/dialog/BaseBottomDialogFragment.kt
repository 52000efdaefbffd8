/*
 * Shows a dialog as a full-width sheet pinned to the bottom of the screen, over a transparent
 * window background. It also holds an optional progress dialog that is released when the view is
 * destroyed.
 */
package com.torbedor.read.welriria.mine.ui.dialog

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.KeyEvent
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import com.torbedor.read.welriria.business.base.PvOverseaProgressDialog

open class BaseBottomDialogFragment : DialogFragment() {

    companion object {
        /**
         * Returns true only for the release of the back key, so that release is consumed here and
         * does not reach the dialog's own key handling.
         */
        private fun isBackKeyUp(dialog: DialogInterface, keyCode: Int, event: KeyEvent): Boolean {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
                return true
            }
            return false
        }
    }

    var progressDialog: PvOverseaProgressDialog? = null

    override fun onDestroyView() {
        super.onDestroyView()
        // The progress dialog is dismissed and dropped with the view, so it is not kept past the
        // view's lifetime.
        progressDialog?.dismissAllowingStateLoss()
        progressDialog = null
    }

    override fun onStart() {
        super.onStart()
        val window = dialog?.window
        if (window != null) {
            // Outside taps and back cannot cancel the dialog by default; subclasses can undo this
            // after calling super.onStart().
            isCancelable = false
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window.setGravity(Gravity.BOTTOM)
        }
        dialog?.setOnKeyListener { dialogInterface, keyCode, event ->
            isBackKeyUp(dialogInterface, keyCode, event)
        }
    }
}
