/*
 * Makes a view square: onMeasure picks one side length from the incoming specs and passes it to
 * View.onMeasure as an exact spec for both width and height.
 */
package com.torbedor.read.welriria.app.vod.scene.ui.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import kotlin.math.min

class PvSquareView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
): View(context, attrs, defStyleAttr) {
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var widthSize = MeasureSpec.getSize(widthMeasureSpec)

        val heightWidthMode = MeasureSpec.getMode(widthMeasureSpec)
        val heightDecodeMode = MeasureSpec.getMode(heightMeasureSpec)
        val heightDecodeSize = MeasureSpec.getSize(heightMeasureSpec)

        // When both sides are fixed, the shorter one wins; for example, exact 300 wide and exact
        // 200 high gives a 200 by 200 view.
        if (heightWidthMode == MeasureSpec.EXACTLY && heightDecodeMode == MeasureSpec.EXACTLY) {
            widthSize = min(widthSize, heightDecodeSize)
        }else {
            // Otherwise only an exact side counts, and if neither spec is EXACTLY the side becomes
            // 0.
            widthSize = if (heightWidthMode != MeasureSpec.EXACTLY) {
                if (heightDecodeMode != MeasureSpec.EXACTLY) {
                    0
                }else{
                    heightDecodeSize
                }
            }else{
                widthSize
            }
        }

        val widthMeasureSpec = MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY)
        // The same exact spec is passed for both dimensions, which is what keeps the result
        // square.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
