/*
 * A small badge TextView that stays hidden until setCount gets a positive number, drawn over a
 * rounded, filled background built in code.
 */
package com.torbedor.read.welriria.mine.ui.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.compose.runtime.internal.StabilityInferred
import app.density.ViewUtils
import composeui.Colors
import app.AppLaunchInfo

@StabilityInferred(parameters = 1)
class PvMineRedDotView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {
    
    init {
        visibility = View.GONE
        textSize = 10f
        setTextColor(AppLaunchInfo.getApplication().getColor(Colors.badgeText))
        background = createBackground()
        gravity = Gravity.CENTER
        includeFontPadding = false
        minWidth = ViewUtils.dpToPx(16).toInt()
        val verticalPadding = ViewUtils.dpToPx(2).toInt()
        val horizontalPadding = ViewUtils.dpToPx(4).toInt()
        setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding)
    }

    private fun createBackground(): Drawable = GradientDrawable().apply {
        setColor(resources.getColor(Colors.badgeBackground))
        // The 8dp radius is half the 16dp minimum width, which rounds the ends of a narrow badge.
        cornerRadius = ViewUtils.dpToPx(8)
    }

    fun setCount(number: Int) {
        // Zero and negative counts hide the badge. Counts from 1 to 99 show as they are, and 150
        // shows as "99+".
        if (number <= 0) {
            visibility = View.GONE
            return
        }
        visibility = View.VISIBLE
        text = if (number > 99) "99+" else number.toString()
    }
}
