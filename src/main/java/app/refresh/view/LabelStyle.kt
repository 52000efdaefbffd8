/*
 * Holds the settings for drawing a text label on a colored background: text, size, colors, corner
 * radius, margins, padding and typeface. Only labelText and bgStartColor have no default; the
 * size, radius, margin and padding defaults are dp values converted to pixels through
 * ViewUtils.dpFloatToPx.
 */
package app.refresh.view

import android.graphics.Typeface
import androidx.annotation.ColorInt
import app.density.ViewUtils

/**
 * Defaults are evaluated for each new instance, and bgEndColor takes the value of bgStartColor
 * when omitted, so both background colors then match.
 */
data class LabelStyle(
    val labelText:      String,
    val labelTextSize:  Float            = ViewUtils.dpFloatToPx(11f),
    @ColorInt val labelTextColor: Int    = -1,
    @ColorInt val bgStartColor:   Int,
    @ColorInt val bgEndColor:     Int    = bgStartColor,
    val cornerRadius:   CornerRadius     = CornerRadius(ViewUtils.dpFloatToPx(2f), ViewUtils.dpFloatToPx(2f), ViewUtils.dpFloatToPx(2f), ViewUtils.dpFloatToPx(2f)),
    val topMargin:      Float            = ViewUtils.dpFloatToPx(2f),
    val rightMargin:    Float            = ViewUtils.dpFloatToPx(2f),
    val padding:        List<Float>      = arrayListOf(ViewUtils.dpFloatToPx(4f),ViewUtils.dpFloatToPx(2f), ViewUtils.dpFloatToPx(4f), ViewUtils.dpFloatToPx(2f)),
    val typeface:       Typeface         = Typeface.create("sans-serif-medium", Typeface.NORMAL)
) {
    override fun toString(): String =
        "PvLabel(labelText=$labelText, labelTextSize=$labelTextSize, labelTextColor=$labelTextColor, bgStartColor=$bgStartColor, bgEndColor=$bgEndColor, cornerRadius=$cornerRadius, topMargin=$topMargin, rightMargin=$rightMargin, padding=$padding, typeface=$typeface)"
}
