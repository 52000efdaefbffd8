/*
 * Caps a RecyclerView's height. It measures normally first, and if the result exceeds the limit it
 * measures again with the limit as an exact height.
 */
package com.torbedor.read.welriria.incentive.web.business.pay

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView

class PvMaxHeightRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {
    private var maxHeight: Int = 0

    /**
     * 可选：外部提供的最大高度提供器（优先于静态 maxHeight）。
     */
    var maxHeightProvider: (() -> Int)? = null
    override fun onMeasure(widthSpec: Int, heightSpec: Int) {
        super.onMeasure(widthSpec, heightSpec)
        val height = measuredHeight
        // The provider is asked on every measure pass and overrides the field. A limit of zero or
        // less means no cap. Example: limit 600 with measured 900 is remeasured at exactly 600;
        // measured 400 is kept.
        val max = maxHeightProvider?.invoke() ?: maxHeight

        if (max > 0 && height > max) {
            val newHeightSpec = MeasureSpec.makeMeasureSpec(max, MeasureSpec.EXACTLY)
            super.onMeasure(widthSpec, newHeightSpec)
        }
    }
}
