/*
 * Arranges visible children left to right in rows that wrap when the next child would overflow the
 * inner width, and can centre each row. onMeasure measures the children, gives each a row index
 * and records them in childViews, stopping before the row limit chosen in init is passed. onLayout
 * then positions only those recorded entries. Row positions come from a child's own measured
 * height, so the rows assume children of equal height.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.core.view.marginBottom
import androidx.core.view.marginLeft
import androidx.core.view.marginRight
import androidx.core.view.marginTop
import res.PvFlowLayoutAttrs
import app.density.ViewUtils

class PvCustomFlowLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int = 0
) : ViewGroup(context, attrs, defStyleAttr) {

    private var expanded = false
    private var defaultMaxLines = Int.MAX_VALUE
    private var maxLines = Int.MAX_VALUE
    private var horizontalSpacing = ViewUtils.dpToPx(8f).toInt()
    private var verticalSpacing = ViewUtils.dpToPx(8f).toInt()
    private var centered:Boolean = false
    /**
     * Row cap checked in onMeasure; nothing after init reassigns it.
     */
    private var currentMaxLines = defaultMaxLines
    init {
        val typedArray = context.obtainStyledAttributes(attrs, PvFlowLayoutAttrs.styleable)
        expanded = typedArray.getBoolean(PvFlowLayoutAttrs.expanded, expanded)
        defaultMaxLines = typedArray.getInt(PvFlowLayoutAttrs.defaultMaxLines, defaultMaxLines)
        maxLines = typedArray.getInt(PvFlowLayoutAttrs.maxLines, maxLines)
        // Spacing attributes are read as plain integers and used as pixels with no conversion.
        setHorizontalSpacing(typedArray.getInt(PvFlowLayoutAttrs.horizontalSpacing, horizontalSpacing))
        verticalSpacing = typedArray.getInt(PvFlowLayoutAttrs.verticalSpacing, verticalSpacing)
        typedArray.recycle()
        // 初始化逻辑
        currentMaxLines = if (!expanded) {
            maxLines
        } else {
            defaultMaxLines
        }
    }

    fun setCentered(centered:Boolean){
        this.centered = centered
        requestLayout()
    }
    fun setHorizontalSpacing(horizontalSpacing:Int){
        this.horizontalSpacing = horizontalSpacing
        requestLayout()
    }

    /**
     * Snapshot taken in onMeasure of a child's row index and measured size, which onLayout reuses.
     */
    data class PvChildView(
        private var view: View,
        private var line: Int,
        private var width: Int,
        private var height: Int
    ){

        fun getHeight(): Int {
            return height
        }

        fun getLine(): Int {
            return line
        }

        fun getView(): View {
            return view
        }

        fun getWidth(): Int {
            return width
        }
    }

    /**
     * Rebuilt on every measure pass; onLayout places only the children listed here.
     */
    private var childViews: MutableList<PvChildView> = mutableListOf()

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        childViews.clear()
        var totalHeight = 0
        var validLineCount = 0
        // whether a child has already been placed, so the first child never starts a new line
        var hasPlacedChild = false
        val measureSpecWidth = MeasureSpec.getSize(widthMeasureSpec) - paddingLeft - paddingRight
        var childWidth = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (ViewUtils.isGone(child)) continue

            child.measure(
                ViewGroup.getChildMeasureSpec(
                    widthMeasureSpec,
                    paddingLeft + paddingRight + marginLeft + marginRight,
                    child.layoutParams.width
                ),
                ViewGroup.getChildMeasureSpec(
                    heightMeasureSpec,
                    paddingTop + paddingBottom + marginTop + marginBottom,
                    child.layoutParams.height
                )
            )
            // childWidth is the running row width plus one trailing gap, so subtracting a gap
            // gives the true width. With inner width 300, gap 8 and three 100-wide children it
            // becomes 108, then 216, then 324; since 316 > 300, the third child wraps to row 1 and
            // childWidth resets to 108.
            childWidth += child.measuredWidth + horizontalSpacing
            if (childWidth - horizontalSpacing > measureSpecWidth) {
                childWidth = child.measuredWidth + horizontalSpacing
                if (hasPlacedChild) validLineCount++
            }
            // Once a child would start a row past the cap, it and every later child are left out
            // of childViews.
            if (validLineCount + 1 > currentMaxLines) {
                break
            }
            // Rows times (child height plus gap), trailing gap included: two rows of 40-tall
            // children with gap 8 give 96.
            totalHeight = (validLineCount + 1) * (child.getMeasuredHeight() + verticalSpacing)
            childViews.add(PvChildView(child,validLineCount,child.measuredWidth,child.measuredHeight))
            hasPlacedChild = true
        }
        setMeasuredDimension(measureSpecWidth, totalHeight + paddingTop + paddingBottom)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        var childLeft = paddingLeft
        var childTop = paddingTop
        // Each row is offset by half its unused inner width. For example, width 300 with two
        // 100-wide children and gap 8 gives (300-200-8)/2 = 46.
        val centerMap = if (centered)childViews.groupBy { it.getLine() }.mapValues { (_, lineViews) ->
            (measuredWidth - paddingLeft -paddingRight- lineViews.sumOf { it.getWidth() } - (lineViews.size-1)*horizontalSpacing) /2
        } else emptyMap()
        var lineIndex = 0
        for (childView in childViews) {
            // Entries arrive in row order, so a higher index marks a new row; top is computed from
            // the row index, not accumulated.
            if(childView.getLine() > lineIndex){
                childLeft = paddingLeft
                childTop = paddingTop + childView.getLine() * (childView.getHeight() + verticalSpacing)
                lineIndex = childView.getLine()
            }
            val offset = centerMap.getOrDefault(childView.getLine(), 0)
            childView.getView().layout(childLeft+ offset, childTop, childLeft + childView.getWidth() + offset, childTop + childView.getHeight())
            childLeft += childView.getWidth() + horizontalSpacing
        }
    }
}
