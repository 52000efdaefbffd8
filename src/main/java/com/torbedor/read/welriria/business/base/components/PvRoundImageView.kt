/*
 * Image view that clips its content to a rounded rectangle and can draw a rounded outline over it.
 * Corner radii are read from styled attributes in init. Any per-corner value left at zero falls
 * back to the shared round radius, and updateCornerRadii packs the four corners into the
 * eight-value array that onDraw passes to Path.addRoundRect. Either stroke setter copies its value
 * into strokePaint through updateStrokePaint. A default image is shown until another is set.
 */
package com.torbedor.read.welriria.business.base.components

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import app.libbase.RoundImageViewAttrs
import app.theme.DrawableRes2

class PvRoundImageView(
    context: Context,
    attributeSet: AttributeSet?,
    defStyle: Int
) : AppCompatImageView(context, attributeSet, defStyle) {
    constructor(context: Context, attributeSet: AttributeSet?) : this(context, attributeSet, 0)

    /**
     * Also used as both radii of the outline drawn in onDraw.
     */
    private var roundRadius = 0f //圆角半径

    private var strokeWidth = 0f
    private var strokeColor = 0
    private var strokePaint = Paint(Paint.ANTI_ALIAS_FLAG)



    //圆角控制
    private var cornerRadii = floatArrayOf(0F,0F,0F,0F,0F,0F,0F,0F)

    private val lazyPaint: Paint by lazy {
        createPaint()
    }

    //圆角控制
    private var cornerTopLeft = 0F
    private var cornerTopRight = 0F
    private var cornerBottomRight = 0F
    private var cornerBottomLeft = 0F

    companion object {
        private fun createPaint(): Paint {
            return Paint(Paint.ANTI_ALIAS_FLAG).apply {

            }
        }
    }

    init {
        val ta = context.obtainStyledAttributes(attributeSet, RoundImageViewAttrs.styleable)
        setRound(ta.getDimensionPixelSize(RoundImageViewAttrs.round, 0).toFloat())
        cornerTopLeft = ta.getDimensionPixelSize(RoundImageViewAttrs.topLeft, 0).toFloat()
        cornerTopRight = ta.getDimensionPixelSize(RoundImageViewAttrs.topRight, 0).toFloat()
        cornerBottomRight = ta.getDimensionPixelSize(RoundImageViewAttrs.bottomRight, 0).toFloat()
        cornerBottomLeft = ta.getDimensionPixelSize(RoundImageViewAttrs.bottomLeft, 0).toFloat()
        setStrokeWidth(ta.getDimensionPixelSize(RoundImageViewAttrs.strokeWidth, 0).toFloat())
        // Color defaults to white; width defaults to 0, which turns the outline off in onDraw.
        setStrokeColor(ta.getColor(RoundImageViewAttrs.strokeColor, Color.WHITE))
        ta.recycle()
        // Runs again because the per-corner attributes overwrote the values filled by setRound
        // above. For example, round=8 and topLeft=4 give corners 4, 8, 8, 8.
        updateCornerRadii()
        updateStrokePaint()
        setImageResource(DrawableRes2.defaultImage)
    }

    private fun updateCornerRadii(){
        // Exactly zero means unset, so a corner cannot be square while roundRadius is non-zero.
        if (cornerTopLeft == 0F) {
            cornerTopLeft = roundRadius
        }
        if (cornerTopRight == 0F) {
            cornerTopRight = roundRadius
        }
        if (cornerBottomRight == 0F) {
            cornerBottomRight = roundRadius
        }
        if (cornerBottomLeft == 0F) {
            cornerBottomLeft = roundRadius
        }
        // addRoundRect takes an x and a y radius per corner, clockwise from top-left, so each
        // value appears twice.
        cornerRadii = floatArrayOf(
            cornerTopLeft, cornerTopLeft,
            cornerTopRight, cornerTopRight,
            cornerBottomRight, cornerBottomRight,
            cornerBottomLeft, cornerBottomLeft
        )
    }

    private var clipPath = Path()
    private var bounds = RectF()
    private var spareBounds = RectF()
    private fun updateStrokePaint() {
        strokePaint.apply {
            style = Paint.Style.STROKE
            color = strokeColor
            // The qualifier is needed because inside apply the bare name would resolve to the
            // Paint's own strokeWidth.
            strokeWidth = this@PvRoundImageView.strokeWidth
        }
    }

    fun setStrokeColor(value:Int){
        strokeColor = value
        updateStrokePaint()
    }

    fun setStrokeWidth(value:Float){
        strokeWidth = value
        updateStrokePaint()
    }

    override fun onDraw(canvas: Canvas) {
        clipPath.reset()
        // Bounds are rebuilt on every draw, so size changes need no separate hook.
        bounds.set(0F, 0F, width.toFloat(), height.toFloat())
        clipPath.reset()
        clipPath.addRoundRect(bounds, cornerRadii, Path.Direction.CW)
        // The outline is drawn inside this same clip, so along the straight edges only the inner
        // half of the stroke width shows.
        canvas.clipPath(clipPath)
        super.onDraw(canvas)
        if (strokeWidth > 0F) {
            canvas.drawRoundRect(bounds, roundRadius, roundRadius, strokePaint)
        }
    }
    /**
     * @param roundRadius 圆角半径
     */
    fun setRound(roundRadius: Float) {
        this.roundRadius = roundRadius
        // Only corners still at zero take the new radius. No redraw is requested here.
        updateCornerRadii()
    }
}
