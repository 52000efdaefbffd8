/*
 * Other modules call showBindingErrorDialog through the MineDialogs interface; MineDialogsImpl
 * forwards the fragment manager and both nullable callbacks unchanged to
 * PvLoginErrorDialogFragment.showDialog.
 */
package dialog

import androidx.fragment.app.FragmentManager
import com.torbedor.read.welriria.mine.ui.dialog.PvLoginErrorDialogFragment

/** Dialogs the mine module shows for other modules. */
interface MineDialogs {
    fun showBindingErrorDialog(fragmentManager: FragmentManager, onOkClick: (() -> Unit)?, onDismiss: (() -> Unit)?)
}

class MineDialogsImpl : MineDialogs {
    override fun showBindingErrorDialog(fragmentManager: FragmentManager, onOkClick: (() -> Unit)?, onDismiss: (() -> Unit)?) {
        PvLoginErrorDialogFragment.showDialog(fragmentManager, onOkClick, onDismiss)
    }
}
