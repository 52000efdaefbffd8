package app.ui

import androidx.activity.OnBackPressedCallback
import androidx.activity.OnBackPressedDispatcher

/**
 * Both fields stay null until ForwardingBackHandler sets them, and dispatchBack does nothing before then.
 */
class BackCallbackHolder {
    private var dispatcher: OnBackPressedDispatcher? = null
    private var callback: OnBackPressedCallback? = null

    // Disables our callback for the duration of the dispatch so the back press reaches the next handler
    fun dispatchBack() {
        val original = callback?.isEnabled == true
        callback?.isEnabled = false
        dispatcher?.onBackPressed()
        // Restores the earlier state rather than forcing true.
        callback?.isEnabled = original
    }

    internal fun setCallback(callback: OnBackPressedCallback?) {
        this.callback = callback
    }

    internal fun setDispatcher(dispatcher: OnBackPressedDispatcher?) {
        this.dispatcher = dispatcher
    }
}
