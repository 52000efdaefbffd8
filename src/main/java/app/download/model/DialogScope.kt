package app.download.model

/**
 * Callbacks of the mobile-network dialog (showMobileDialogIfNeeded): onShow once it is shown,
 * onResult(true) when no dialog is needed, onResult(false) when declined, onConfirm when the user
 * goes on. As an ActionRunner: runFinal is the shown step, runAction the declined step, and
 * runWithFlag the go-on step, its flag true when no dialog was needed.
 */
class DialogScope : ActionRunner {
    var onShow: (() -> Unit)? = null
    var onResult: ((Boolean) -> Unit)? = null
    var onConfirm: (() -> Unit)? = null
    private var onCancel: () -> Unit = {}

    override fun runFinal(block: () -> Unit) {
        onShow = block
    }

    override fun runAction(block: () -> Unit) {
        onCancel = block
    }

    override fun runWithFlag(block: (Boolean) -> Unit) {
        onResult = { noDialog -> if (noDialog) block(true) else onCancel() }
        onConfirm = { block(false) }
    }
}
