/*
 * Holds the colors, width, text and text size of a flag label. By default the text size is 11dp
 * converted to pixels when the object is constructed.
 */
package app.refresh.view

import androidx.annotation.ColorInt
import app.density.dpFloatToPx

data class PvFlag(
    @ColorInt val flagBackgroundColor: Int,
    @ColorInt val flagTextColor: Int,
    val flagWidth: Float,
    val flagText: String,
    val flagTextSize: Float = 11f.dpFloatToPx()
) {
    /**
     * Lists all five constructor properties in declaration order.
     */
    override fun toString(): String {
        return "PvFlag(flagBackgroundColor=$flagBackgroundColor, flagTextColor=$flagTextColor, flagWidth=$flagWidth, flagText=$flagText, flagTextSize=$flagTextSize)"
    }
}
