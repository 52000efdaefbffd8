/*
 * Draws a single row of same-size filled rounded rectangles, as many as fit across the view's
 * width, centred vertically. onMeasure falls back to 100dp wide and the item height plus 8dp tall
 * when the parent gives no exact size. onSizeChanged works out the count and top edge, then
 * layoutRects fills the RectF array. onDraw joins all the rectangles into one Path and fills it in
 * one call. ready stays false until a non-zero size has been seen, so nothing is drawn before the
 * first real layout.
 */
package com.torbedor.read.welriria.operation.impl

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

import app.DimensionUtil

import kotlin.math.min

class PvRoundRectangleView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    // ===================== 配置参数 =====================
    private val itemWidth = DimensionUtil.dpToPx(13).toFloat()  // 矩形宽度
    private val itemHeight = DimensionUtil.dpToPx(10).toFloat()  // 矩形高度
    private val spacing = DimensionUtil.dpToPx(6).toFloat()  // 矩形间距
    private val cornerRadius = DimensionUtil.dpToPx(2).toFloat()
    private val backgroundColor = Color.parseColor("#060706")


    /**
     * Distance between the left edges of neighbouring rectangles, i.e. one width plus one gap.
     */
    private val itemStep = itemWidth + spacing
    private val defaultHeight =
        (itemHeight + DimensionUtil.dpToPx(8).toFloat()) // 8为上下各4dp偏移


    // ===================== 初始化画笔 =====================
    private val paint = Paint().apply {
        color = backgroundColor
        isAntiAlias = true
        style = Paint.Style.FILL
        isDither = false
        isFilterBitmap = false
    }
    private val path = Path()

    // ===================== 状态 =====================
    private var itemCount = 0
    private var itemRects = arrayOf<RectF>()
    private var itemTop = 0f
    private var viewWidth = 0f
    private var viewHeight = 0f

    /**
     * True only while the last reported width and height are both positive; onAttachedToWindow
     * uses it to decide whether it can rebuild the rects.
     */
    private var hasSize = false
    /**
     * Gates onDraw; it is set only after onSizeChanged has computed a layout, and cleared again on
     * a zero size.
     */
    private var ready = false

    // ===================== 绘制 =====================
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        if (!ready || itemCount <= 0) return
        drawRoundRects(canvas)

    }

    // ===================== 功能方法 =====================

    private fun drawRoundRects(canvas: Canvas) {
        path.reset()
        // itemRects can be emptied on detach while itemCount keeps its value, so the loop is
        // bounded by both to avoid indexing past the array.
        val count = min(itemCount, itemRects.size)
        for (i in 0 until count) {
            // A rect that layoutRects never set is still empty, which marks the first one that did
            // not fit; everything after it is skipped as well.
            if (itemRects[i].isEmpty) break
            path.addRoundRect(
                itemRects[i], cornerRadius, cornerRadius, Path.Direction.CW
            )
        }
        canvas.drawPath(path, paint)
    }

    private fun layoutRects() {
        var left = 0f
        if (itemCount <= 0){
            itemRects = arrayOf()
            return
        }
        // A fresh array on every layout, so a rect left over from an earlier width can never be
        // drawn.
        itemRects = Array(itemCount) { RectF() }
        for (i in 0 until itemCount) {
            // Stops at the first rectangle whose right edge would pass the view width, leaving the
            // remaining RectFs empty.
            if (left + itemWidth > viewWidth) return
            itemRects[i].set(
                left, itemTop, left + itemWidth, itemTop + itemHeight
            )
            left += itemStep
        }
    }

    // ===================== 生命周期 =====================

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Detaching clears itemRects, so reattaching rebuilds them from the last known size
        // without waiting for another onSizeChanged.
        if (hasSize) layoutRects()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        path.reset()
        // After this, drawRoundRects finds zero rects and draws nothing until the view is
        // reattached.
        itemRects = arrayOf()
    }


    //===================== 宽高计算=====================
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val wMode = MeasureSpec.getMode(widthMeasureSpec)
        var wSize = MeasureSpec.getSize(widthMeasureSpec)
        val wPadding = DimensionUtil.dpToPx(100)

        val hMode = MeasureSpec.getMode(heightMeasureSpec)
        var hSize = MeasureSpec.getSize(heightMeasureSpec)


        // 宽度测量
        when (wMode) {
            // Under AT_MOST the width is 100dp, capped by whatever the parent allows.
            MeasureSpec.AT_MOST -> wSize = min(wPadding, wSize)
            MeasureSpec.EXACTLY -> {}
            else -> wSize = wPadding
        }

        // 高度测量
        when (hMode) {
            // Under AT_MOST the height is the default (item height plus 8dp), but no more than the
            // parent's limit.
            MeasureSpec.AT_MOST -> hSize = defaultHeight.toInt().coerceAtMost(hSize)
            MeasureSpec.EXACTLY -> {}
            else -> hSize = defaultHeight.toInt()
        }

        setMeasuredDimension(wSize, hSize)
    }

    // ===================== 尺寸变化 =====================

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        viewWidth = w.toFloat()
        viewHeight = h.toFloat()
        hasSize = viewWidth > 0 && viewHeight > 0
        if (hasSize) {
            // Adds one spacing because the last rectangle needs no gap after it; e.g. at 1px per
            // dp, step is 19, and width 100 gives (100+6)/19 = 5.57, so 5 items at left 0, 19, 38,
            // 57, 76, the last ending at 89.
            itemCount = ((viewWidth + spacing) / itemStep).toInt()
            // Centres the row vertically; if the view is shorter than itemHeight this turns
            // negative and the rects overflow at the top.
            itemTop = (viewHeight - itemHeight) / 2f
            layoutRects()
            ready = true
        } else {
            itemCount = 0
            ready = false
        }
    }
}
