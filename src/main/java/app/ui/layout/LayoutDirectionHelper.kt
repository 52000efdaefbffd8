package app.ui.layout

import android.app.Activity
import android.view.View
import android.view.ViewGroup

object LayoutDirectionHelper {
    
    /**
     * Force LTR layout direction for the entire Activity
     */
    @JvmStatic
    fun applyLtrToActivity(activity: Activity) {
        // 1. Set window decor view layout direction
        activity.window.decorView.layoutDirection = View.LAYOUT_DIRECTION_LTR
        
        // 2. Recursively apply to all content views
        val contentView = activity.findViewById<View>(android.R.id.content)
        // No content view means only the decor view is changed.
        contentView?.let { applyLtrToView(it) }
    }
    
    /**
     * Recursively apply LTR to view and all children
     */
    @JvmStatic
    fun applyLtrToView(view: View) {
        // Each view is set explicitly, so a child that set its own direction is overridden too.
        // Only views attached at call time are covered.
        view.layoutDirection = View.LAYOUT_DIRECTION_LTR
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                applyLtrToView(view.getChildAt(i))
            }
        }
    }
}
