/*
 * Extension that converts each side of a PaddingDp from dp to pixels through DimenUtils and sets
 * the result on the view; a null padding returns early and leaves the current padding untouched.
 */
package ad.render.params

import android.view.View
import util.DimenUtils

fun View.applyPadding(padding: PaddingDp?) {
    if (padding == null) {
        return
    }
    val left = DimenUtils.dpToPx(context, padding.left)
    val top = DimenUtils.dpToPx(context, padding.top)
    val right = DimenUtils.dpToPx(context, padding.right)
    val bottom = DimenUtils.dpToPx(context, padding.bottom)
    setPadding(left, top, right, bottom)
}
