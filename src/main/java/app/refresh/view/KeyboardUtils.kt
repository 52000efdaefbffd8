/*
 * Hides the soft keyboard for the window a given view is attached to.
 */
package app.refresh.view

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

object KeyboardUtils {
    /** 收起 [view] 所在窗口的软键盘。 */
    fun hideKeyboard(view: View) {
        // as? yields null when the service is absent or of another type, and then no call is made.
        val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        imm?.hideSoftInputFromWindow(view.windowToken, 0)
    }
}
