/*
 * Shows a number in a centered TextView with no extra font padding. XML text color and size are
 * applied only when the attributes are set. It then switches to a bold font loaded from the app's
 * assets, and uses a bold monospace system face when that font can't be loaded.
 */
package com.torbedor.read.welriria.incentive.web.business.base.widget

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView
import app.AppLaunchInfo
import res.Styleable

class PvNewNumberTextView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    init {
        gravity = Gravity.CENTER
        includeFontPadding = false

        // Attributes missing from XML leave the TextView's own defaults in place. The size is read
        // with getDimension, so XML units are already converted to pixels.
        context.obtainStyledAttributes(attrs, Styleable.NumberTextView).apply {
            if (hasValue(Styleable.NumberTextView_textColor)) {
                setTextColor(getColor(Styleable.NumberTextView_textColor, Color.BLACK))
            }
            if (hasValue(Styleable.NumberTextView_textSize)) {
                setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimension(Styleable.NumberTextView_textSize, 18f))
            }
            recycle()
        }

        // 从 assets 加载字体，失败时为 null
        val typeface = runCatching {
            AppLaunchInfo.getApplication()?.assets?.let { assets ->
                Typeface.createFromAsset(assets, "fonts/MiSansLatin-Bold.otf")
            }
        }.getOrNull()

        // The typeface is null when there is no application or when createFromAsset throws,
        // because runCatching turns the exception into null.
        if (typeface != null) {
            setTypeface(typeface)
        } else {
            // 兜底方案
            setTypeface(Typeface.create(Typeface.MONOSPACE, Typeface.BOLD))
        }
    }

    fun setNumber(number: String) {
        text = number
    }
}
