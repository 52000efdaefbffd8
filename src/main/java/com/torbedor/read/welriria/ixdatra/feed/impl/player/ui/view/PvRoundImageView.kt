/*
 * Draws an image clipped to a rounded rectangle, then optionally layers a square flag at the top
 * start corner, a stroke outline and a text label at the top end corner. Styled attributes are
 * read once at construction. Setters store a value and either rebuild the radii array, restyle the
 * stroke paint or call invalidate. onDraw rebuilds one shared path per frame and applies it as the
 * clip, and the flag and label helpers then reuse that same path object for their own background
 * shapes.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.view

import styleable.PvFlowLayoutAttrs

import app.refresh.view.LabelStyle
import app.refresh.view.PvFlag
import app.theme.DrawableRes2

import android.content.Context
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.widget.ImageView

class PvRoundImageView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet?,
    defStyle: Int = 0,
) : ImageView(context, attributeSet, defStyle) {
    private var cornerRadius = 0f
    private var strokeWidth = 0f
    private var strokeColor: Int = 0
    /**
     * Corner radii as x,y pairs in top-left, top-right, bottom-right, bottom-left order, the
     * layout Path.addRoundRect expects; updateRadii replaces the whole array.
     */
    private var radii = FloatArray(8)
    /**
     * Zero means use cornerRadius: updateRadii overwrites zero corners with it, so with an
     * attribute radius of 12 and top-left 0, top-left becomes 12 and a later setCornerRadius(20)
     * leaves it at 12.
     */
    private var radiusTopLeft = 0f
    private var radiusTopRight = 0f
    private var radiusBottomRight = 0f
    private var radiusBottomLeft = 0f
    /**
     * Assigned in init and reset before each use, so one object serves the view clip and both
     * background shapes.
     */
    private var clipPath: Path
    private var viewRect: RectF
    private var scratchRect: RectF

    private var strokePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var label: LabelStyle? = null
    private var flag: PvFlag? = null
    private var labelBackgroundRectF: RectF? = null
    private var flagBackgroundRectF: RectF? = null

    /**
     * Created on first draw; each helper resets it between the background pass and the text pass
     * so color, shader or text size do not carry over.
     */
    private val flagPaint by lazy { createFlagPaint() }

    private val labelPaint by lazy { createLabelPaint() }

    private fun createFlagPaint() = Paint(Paint.ANTI_ALIAS_FLAG)

    private fun createLabelPaint() = Paint(Paint.ANTI_ALIAS_FLAG)

    fun setFlag(flag: PvFlag) {
        this.flag = flag
        invalidate()
    }

    fun setLabel(label: LabelStyle?) {
        this.label = label
        invalidate()
    }

    /**
     * Does not invalidate, so the new shape appears only on the next draw.
     */
    fun setCornerRadius(value: Float) {
        cornerRadius = value
        updateRadii()
    }


    fun setStrokeColor(value: Int) {
        strokeColor = value
        updateStrokePaint()
    }

    fun setStrokeWidth(value: Float) {
        strokeWidth = value
        updateStrokePaint()
    }

    init {
        context.obtainStyledAttributes(attributeSet, PvFlowLayoutAttrs.w).run {
            // This runs updateRadii while the per-corner fields are still zero; the call after
            // this block runs it again with the attribute values.
            setCornerRadius(getDimensionPixelSize(PvFlowLayoutAttrs.x, 0).toFloat())
            radiusTopLeft = getDimensionPixelSize(PvFlowLayoutAttrs.z, 0).toFloat()
            radiusTopRight = getDimensionPixelSize(PvFlowLayoutAttrs.B, 0).toFloat()
            radiusBottomRight = getDimensionPixelSize(PvFlowLayoutAttrs.y, 0).toFloat()
            radiusBottomLeft = getDimensionPixelSize(PvFlowLayoutAttrs.A, 0).toFloat()
            setStrokeWidth(getDimensionPixelSize(PvFlowLayoutAttrs.D, 0).toFloat())
            setStrokeColor(getColor(PvFlowLayoutAttrs.C, -0x1))
        }
        updateRadii()
        updateStrokePaint()
        clipPath = Path()
        viewRect = RectF()
        scratchRect = RectF()

        setImageResource(DrawableRes2.R)
    }

    override fun onDraw(canvas: Canvas) {
        clipPath.reset()
        // Kotlin's indexed-set operator maps to RectF.set(left, top, right, bottom), covering the
        // full view bounds.
        viewRect[0f, 0f, width.toFloat()] = height.toFloat()
        clipPath.reset()
        clipPath.addRoundRect(viewRect, radii, Path.Direction.CW)
        // The clip stays in force for the rest of onDraw, so image, flag, stroke and label are all
        // cut to the rounded shape, drawn in that order.
        canvas.clipPath(clipPath)
        super.onDraw(canvas)
        flag?.let { drawFlag(it, canvas) }
        if (strokeWidth > 0f) {
            // The outline uses the single cornerRadius for every corner rather than the per-corner
            // radii.
            canvas.drawRoundRect(viewRect, cornerRadius, cornerRadius, strokePaint)
        }
        label?.let { drawLabel(it, canvas) }
    }

    private fun updateRadii() {
        if (radiusTopLeft == 0f) radiusTopLeft = cornerRadius
        if (radiusTopRight == 0f) radiusTopRight = cornerRadius
        if (radiusBottomRight == 0f) radiusBottomRight = cornerRadius
        if (radiusBottomLeft == 0f) radiusBottomLeft = cornerRadius
        radii =
            floatArrayOf(
                radiusTopLeft,
                radiusTopLeft,
                radiusTopRight,
                radiusTopRight,
                radiusBottomRight,
                radiusBottomRight,
                radiusBottomLeft,
                radiusBottomLeft
            )
    }

    private fun updateStrokePaint() = with(strokePaint) {
        style = Paint.Style.STROKE
        color = strokeColor
        setStrokeWidth(this@PvRoundImageView.strokeWidth)
    }


    private fun drawFlag(flag: PvFlag, canvas: Canvas) {
        flagPaint.reset()
        flagPaint.setColor(flag.flagBackgroundColor)

        if (flagBackgroundRectF == null) {
            flagBackgroundRectF = RectF()
        }
        // The flag is a square of side flagWidth at the top-left in LTR and the top-right in RTL.
        val isRtl = layoutDirection == LAYOUT_DIRECTION_RTL
        if (isRtl) {
            flagBackgroundRectF?.set(
                width - flag.flagWidth,
                0f,
                width.toFloat(),
                flag.flagWidth,
            )
        } else {
            flagBackgroundRectF?.set(0f, 0f, flag.flagWidth, flag.flagWidth)
        }
        clipPath.reset()

        // Only the flag's corners that lie on the view's rounded edge are rounded
        val radii = if (isRtl) {
            floatArrayOf(
                0f,
                0f,
                radiusTopLeft,
                radiusTopLeft,
                0f,
                0f,
                radiusBottomLeft,
                radiusBottomLeft
            )
        } else {
            floatArrayOf(
                radiusTopLeft,
                radiusTopLeft,
                0f,
                0f,
                radiusBottomLeft,
                radiusBottomLeft,
                0f,
                0f
            )
        }

        clipPath.addRoundRect(flagBackgroundRectF!!, radii, Path.Direction.CW)

        canvas.drawPath(clipPath, flagPaint)
        flagPaint.reset()
        flagPaint.textSize = flag.flagTextSize
        flagPaint.color = flag.flagTextColor
        val textWidth = flagPaint.measureText(flag.flagText)
        val fontMetrics = flagPaint.fontMetrics

        // Centres the text in the square: with flagWidth 40, text width 20, ascent -14 and descent
        // 4, x is 10 from the square's left and the baseline is (40 + 10) / 2 = 25.
        val originX = if (isRtl) width - flag.flagWidth else 0f
        val currentXOffsetWithBlank = flag.flagWidth - textWidth
        val currentYOffsetWithBlank = flag.flagWidth - (fontMetrics.ascent + fontMetrics.descent)
        canvas.drawText(
            flag.flagText,
            originX + currentXOffsetWithBlank / 2,
            currentYOffsetWithBlank / 2,
            flagPaint
        )
    }

    private fun drawLabel(label: LabelStyle, canvas: Canvas) {
        labelPaint.reset()
        labelPaint.textSize = label.labelTextSize
        labelPaint.typeface = label.typeface
        val textWidth = labelPaint.measureText(label.labelText)
        val fontMetrics = labelPaint.fontMetrics
        val textHeight = fontMetrics.descent - fontMetrics.ascent
        // padding[0] and padding[2] widen the box and padding[1] and padding[3] heighten it: text
        // width 50, padding 8,4,8,4 and metrics -14/4 give a 66 by 26 box.
        val labelWidth = textWidth + label.padding[0] + label.padding[2]
        val labelHeight = textHeight + label.padding[1] + label.padding[3]
        if (labelBackgroundRectF == null) {
            labelBackgroundRectF = RectF()
        }
        val isRtl = layoutDirection == LAYOUT_DIRECTION_RTL
        // In RTL the label sits rightMargin from the left edge; otherwise rightMargin from the
        // right edge, so with width 300 and rightMargin 10 the box spans 224 to 290.
        if (isRtl) {
            labelBackgroundRectF?.set(
                label.rightMargin,
                label.topMargin,
                label.rightMargin + labelWidth,
                label.topMargin + labelHeight
            )
        } else {
            labelBackgroundRectF?.set(
                width - labelWidth - label.rightMargin,
                label.topMargin,
                width - label.rightMargin,
                label.topMargin + labelHeight
            )
        }
        labelPaint.reset()
        // Differing colors give a diagonal gradient from the box's top-left to bottom-right,
        // clamped at the ends; equal colors give a solid fill.
        if (label.bgStartColor != label.bgEndColor) {
            val shader = LinearGradient(
                labelBackgroundRectF!!.left, labelBackgroundRectF!!.top,
                labelBackgroundRectF!!.right, labelBackgroundRectF!!.bottom,
                label.bgStartColor, label.bgEndColor,
                Shader.TileMode.CLAMP
            )
            labelPaint.shader = shader
        } else {
            labelPaint.shader = null
            labelPaint.color = label.bgStartColor
        }
        clipPath.reset()
        // In RTL the corner radii are mirrored horizontally
        val radii = if (isRtl) {
            floatArrayOf(
                label.cornerRadius.topRight, label.cornerRadius.topRight,
                label.cornerRadius.topLeft, label.cornerRadius.topLeft,
                label.cornerRadius.bottomLeft, label.cornerRadius.bottomLeft,
                label.cornerRadius.bottomRight, label.cornerRadius.bottomRight,
            )
        } else {
            label.cornerRadius.toFloatArray()
        }
        clipPath.addRoundRect(labelBackgroundRectF!!, radii, Path.Direction.CW)
        canvas.drawPath(clipPath, labelPaint)
        labelPaint.reset()
        labelPaint.textSize = label.labelTextSize
        labelPaint.color = label.labelTextColor
        labelPaint.typeface = label.typeface
        // fontMetrics taken before the resets is still valid because the same text size and
        // typeface are set again; with top 6 and height 26 the baseline is 6 + 13 + 5 = 24.
        val currentXOffsetWithPadding = labelBackgroundRectF!!.left + label.padding[0]
        val currentYOffsetWithPadding =
            labelBackgroundRectF!!.top + labelBackgroundRectF!!.height() / 2 - (fontMetrics.ascent + fontMetrics.descent) / 2
        canvas.drawText(
            label.labelText,
            currentXOffsetWithPadding,
            currentYOffsetWithPadding,
            labelPaint
        )
    }
}
