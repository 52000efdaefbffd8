/*
 * Shows the category filter as a Compose screen inside a PopupWindow dropped below an anchor view,
 * and tells the caller why the popup closed. show() closes any earlier popup, builds a container
 * tied to the caller's lifecycle and saved-state owners, hosts FilterScreen in a ComposeView and
 * opens the window. The shared state field is written by the touch interceptor and by the apply
 * path, then read by the dismiss listener. Whatever was written last before dismissal is what
 * onDismiss receives.
 */
package filter

import android.content.Context
import android.graphics.Rect
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.PopupWindow
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.setViewTreeLifecycleOwner
import androidx.savedstate.findViewTreeSavedStateRegistryOwner
import androidx.savedstate.setViewTreeSavedStateRegistryOwner

/**
 * Compose-based floating popup window for category filter.
 */
class CategoryFilterPopup(
    private val context: Context,
    private val anchorView: View,
    private val sortView: View,
    private val lifecycleOwner: LifecycleOwner,
) {
    /**
     * Non-null only between show() and dismiss(); isShowing() and dismiss() both act on it.
     */
    private var popupWindow: PopupWindow? = null
    private var composeView: ComposeView? = null
    /**
     * Reason passed to onDismiss. It stays PvBackPressed unless a touch or apply changes it, so a
     * close with no recorded touch reads as a back press.
     */
    private var state: PopupEvent = PopupEvent.PvBackPressed

    fun dismiss() {
        // Dismissing fires the window's dismiss listener, which reports the current state; the
        // references are then dropped so the next show() starts fresh.
        popupWindow?.dismiss()
        popupWindow = null
        composeView = null
    }

    fun isShowing(): Boolean = popupWindow?.isShowing == true

    fun show(
        filterData: PvFilterData,
        onApply: (PvFilterResult) -> Unit,
        onClear: () -> Unit,
        onDismiss: (PopupEvent) -> Unit,
        onSelectionChange: (PvFilterCategory?, PvFilterOption?) -> Unit,
    ) {
        dismiss() // close old popup if open
        // Reset only after the old popup is closed, so its listener still reports the old reason
        // and the new popup starts from PvBackPressed.
        state = PopupEvent.PvBackPressed

        // 1. Root container for the popup
        val container = FrameLayout(context).apply {
            id = android.R.id.content
        }

        // Set lifecycle owners on container
        container.setViewTreeLifecycleOwner(lifecycleOwner)
        // The popup's views sit outside the activity's view tree, so ComposeView cannot find the
        // owners there; they are set on the container, and the saved-state owner only if the
        // anchor's tree has one.
        anchorView.findViewTreeSavedStateRegistryOwner()?.let {
            container.setViewTreeSavedStateRegistryOwner(it)
        }
        container.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
        )

        // 2. Compose content
        val composeView = ComposeView(context).apply {
            // The composition is disposed when the popup is dismissed and the view leaves the
            // window.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnDetachedFromWindow)
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
            )
            setContent {
                // State is set before dismiss() so the dismiss listener reports PvApply instead of
                // the last recorded touch.
                val onApplyAndClose = remember(this@CategoryFilterPopup, onApply) {
                    { result: PvFilterResult ->
                        this@CategoryFilterPopup.state = PopupEvent.PvApply
                        onApply(result)
                        this@CategoryFilterPopup.dismiss()
                    }
                }
                FilterScreen(
                    filterData = filterData,
                    onClear = onClear,
                    onApply = onApplyAndClose,
                    onSelectionChange = onSelectionChange,
                )
            }
        }

        this@CategoryFilterPopup.composeView = composeView
        container.addView(composeView)

        // 3. PopupWindow (use WRAP_CONTENT height)
        val popupWindow = PopupWindow(
            container,
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.WRAP_CONTENT,
        ).apply {
            isOutsideTouchable = true
            // A focusable popup receives key events, so the back key closes it.
            isFocusable = true
            animationStyle = android.R.style.Animation_Dialog
            elevation = 10f
            setBackgroundDrawable(null)
            setOnDismissListener {
                onDismiss(state)
            }
            // Record where a touch landed so the dismiss callback can report it
            setTouchInterceptor { _, event ->
                if (event.action == MotionEvent.ACTION_DOWN) {
                    val sx = event.rawX
                    val sy = event.rawY
                    // The anchor is tested before the sort view, so a touch inside both reports
                    // PvAnchorClick; a touch over neither, including one on the popup's own
                    // content, reports PvOutsideClick.
                    state = when {
                        anchorView.isInside(sx, sy) -> PopupEvent.PvAnchorClick
                        sortView.isInside(sx, sy) -> PopupEvent.PvSortViewClick
                        else -> PopupEvent.PvOutsideClick
                    }
                } else state = PopupEvent.PvBackPressed
                // Any other action resets state to PvBackPressed; returning false leaves the event
                // unconsumed, so normal dispatch and outside-touch dismissal go ahead.
                false
            }
        }

        this.popupWindow = popupWindow
        // Opens below the anchor with zero offset, aligned to its start edge.
        popupWindow.showAsDropDown(anchorView, 0, 0, Gravity.START)
    }

    /**
     * Tests a screen point against the view's visible rectangle; coordinates are truncated, so a
     * touch at (120.7, 40.2) checks pixel (120, 40).
     */
    private fun View.isInside(x: Float, y: Float): Boolean {
        val rect = Rect()
        getGlobalVisibleRect(rect)
        return rect.contains(x.toInt(), y.toInt())
    }

    companion object
}
