/*
 * Builds a bottom-sheet dialog that opens fully expanded, cannot be dragged and skips the
 * collapsed state. Its sheet container gets a transparent background once the dialog starts.
 * Subclasses adjust the dialog through configureDialog, which runs after the behavior is set and
 * before the dialog is returned.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.fragment

import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.view.View
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import app.resources.ViewIds
import theme.DialogStyles

public open class DialogFragment : BottomSheetDialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val themedDialog = context?.let {
            BottomSheetDialog(it, DialogStyles.PvDialogTheme)
        }
        // With no context the default dialog is used, so the PvDialogTheme style is not applied.
        val dialog = themedDialog ?: super.onCreateDialog(savedInstanceState)
        // The behavior settings below are applied only if the resulting dialog is a
        // BottomSheetDialog; otherwise they are skipped without error.
        val bottomSheetDialog = dialog as? BottomSheetDialog

        bottomSheetDialog?.behavior?.apply {
            state = BottomSheetBehavior.STATE_EXPANDED
            skipCollapsed = true
            isDraggable = false
        }

        configureDialog(dialog)
        return dialog
    }

    override fun onStart() {
        super.onStart()
        // This runs in onStart, after the dialog is shown, so that its window holds the sheet view
        // to look up.
        dialog?.window?.findViewById<View>(ViewIds.bottomSheet)?.setBackgroundColor(
            Color.TRANSPARENT
        )
    }

    // Hook for subclasses to adjust the created dialog.
    public open fun configureDialog(dialog: Dialog) {}
}
