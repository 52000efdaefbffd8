/*
 * Implements LoginErrorDialogShower by passing the fragment manager and both nullable callbacks
 * unchanged to PvLoginErrorDialogFragment.showDialog.
 */
package welriria.dialog.login

import androidx.fragment.app.FragmentManager
import com.torbedor.read.welriria.mine.ui.dialog.PvLoginErrorDialogFragment

/**
 * [LoginErrorDialogShower] 的实现，委托给 [PvLoginErrorDialogFragment]。
 */
class LoginErrorDialogShowerImpl : LoginErrorDialogShower {

    override fun show(
        fragmentManager: FragmentManager,
        onOkClick: (() -> Unit)?,
        onDismiss: (() -> Unit)?
    ) {
        PvLoginErrorDialogFragment.showDialog(fragmentManager, onOkClick, onDismiss)
    }
}
