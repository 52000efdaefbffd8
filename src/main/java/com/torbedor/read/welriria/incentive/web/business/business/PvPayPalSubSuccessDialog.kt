/*
 * Shows a success dialog after a PayPal subscription and runs the caller's `onClose` whenever it
 * is dismissed. The view always shows the new benefit group and hides the old one.
 * `isFeatureEnabled()` chooses between the download row and the support row. The dialog closes
 * through the OK button or a touch outside it, and either way `onDismiss` calls `onClose`.
 */
package com.torbedor.read.welriria.incentive.web.business.business

import databinding.PvPayPalSubSuccessBinding
import app.density.ViewUtils
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import com.torbedor.read.welriria.ext.setDebounceClickListener
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.fragment.DialogFragment
import payment.isFeatureEnabled

class PvPayPalSubSuccessDialog : DialogFragment() {
    private lateinit var viewBinding: PvPayPalSubSuccessBinding
    private var onClose: (() -> Unit)? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        viewBinding = PvPayPalSubSuccessBinding.inflate(inflater, container, false)
        return viewBinding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing the callback here means a dismiss arriving after destruction notifies no one.
        onClose = null
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Runs for every way the dialog closes, not only the OK button.
        onClose?.invoke()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindOkButton()
        ViewUtils.setVisible(viewBinding.pvBenefitGroup)
        ViewUtils.setGone(viewBinding.pvBenefitGroupOld)
        // Exactly one of the two benefit rows is visible, depending on the feature flag.
        if (isFeatureEnabled()) {
            ViewUtils.setVisible(viewBinding.pvBenefitDownload)
            ViewUtils.setGone(viewBinding.pvBenefitSupport)
        } else {
            ViewUtils.setGone(viewBinding.pvBenefitDownload)
            ViewUtils.setVisible(viewBinding.pvBenefitSupport)
        }
    }

    override fun configureDialog(dialog: Dialog) {
        super.configureDialog(dialog)
        dialog.setCanceledOnTouchOutside(true)
    }

    private fun bindOkButton() {
        viewBinding.pvTvOkBtn.setDebounceClickListener {
            dismissAllowingStateLoss()
        }
    }

    companion object {
        fun show(
            fragmentManager: FragmentManager,
            onClose: (() -> Unit)?
        ) {
            // Any exception from `show` is discarded, for example when the manager has already
            // saved its state. The dialog then never appears and `onClose` never runs.
            runCatching {
                val dialog = PvPayPalSubSuccessDialog()
                dialog.onClose = onClose
                dialog.show(fragmentManager, "PvPayPalSubSuccessDialog")
            }
        }
    }
}
