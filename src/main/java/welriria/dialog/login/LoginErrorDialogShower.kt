/*
 * Abstraction for showing the login error dialog, with optional callbacks for confirm and dismiss.
 */
package welriria.dialog.login

import androidx.fragment.app.FragmentManager

/**
 * 登录错误弹窗的显示接口。
 */
interface LoginErrorDialogShower {

    fun show(
        fragmentManager: FragmentManager,
        onOkClick: (() -> Unit)?,
        onDismiss: (() -> Unit)?
    )
}
