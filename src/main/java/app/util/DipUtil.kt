/*
 * Converts dp to pixels, truncating ViewUtils' float result toward zero (2.7 becomes 2).
 */
package app.util

import app.density.ViewUtils

fun dipToPx(dip: Float): Int {
    return ViewUtils.dpFloatToPx(dip).toInt()
}

object DipUtil {
    fun dipToPx(dip: Float): Int = app.util.dipToPx(dip)
}
