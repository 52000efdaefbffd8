/*
 * Switch with no background whose onMeasure, after the normal measure, uses reflection to write
 * the view's measured width into the Switch's private mSwitchWidth field, so the track spans the
 * whole view.
 */
package com.torbedor.read.welriria.business.base.components

import android.content.Context
import android.util.AttributeSet
import android.widget.Switch

class PvISwitch @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.switchStyle
) : Switch(context, attrs, defStyleAttr) {

    init {
        background = null

    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        try {
            val sSwitchWidth = Switch::class.java.getDeclaredField("mSwitchWidth").apply {
                isAccessible = true
            }
            // 设置开关内部 width 和整体 width 一致
            sSwitchWidth.setInt(this, this.measuredWidth)
        } catch (e: Exception) {
            // If the field cannot be found or set, the trace is printed and the normal measured
            // track width stays.
            e.printStackTrace()
        }
    }
}
