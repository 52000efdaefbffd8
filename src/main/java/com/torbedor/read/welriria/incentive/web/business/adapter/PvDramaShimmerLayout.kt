/*
 * A FrameLayout that clips its children to a rounded rectangle and, while shimmering is on, sweeps
 * a shimmer bitmap across them from left to right. onSizeChanged rebuilds the clip path and the
 * vertical scale. dispatchDraw draws the children and then the bitmap at the current translateX,
 * which a ValueAnimator feeds in through updateListener. The shimmering flag records what the
 * caller asked for: startShimmer and stopShimmer set it, and the attach and detach callbacks use
 * it to create or drop the animator, which only runs while the view is attached.
 */
package com.torbedor.read.welriria.incentive.web.business.adapter

import android.animation.TimeInterpolator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Path
import android.util.AttributeSet
import android.widget.FrameLayout

import app.density.dpToPx

import resource.Drawables

import kotlin.Throws
import kotlin.reflect.KClass

/**
 * 短剧loading层，闪一闪
 */
class PvDramaShimmerLayout @JvmOverloads @Throws(IllegalAccessException::class) constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {

    private val tag = "DramaShimmeLayout"
    /**
     * Because type is fixed to Float::class, only the Float branch is taken, so the radius is
     * simply 8 dp in pixels; updateClipPath reads it on each size change.
     */
    private var cornerRadius: Float = run {
        val px = 8.dpToPx()
        val type: KClass<*> = Float::class
        // 按目标类型转换，其他类型不支持
        val number: Number = when (type) {
            Double::class -> px.toDouble() as Float
            Float::class -> px
            Long::class -> px.toLong() as Float
            Int::class -> px.toInt() as Float
            Char::class -> px.toInt().toChar() as Float
            Short::class -> px.toInt().toShort() as Float
            Byte::class -> px.toInt().toByte() as Float
            else -> throw IllegalAccessException("不支持的类型")
        }
        number.toFloat()
    }//需要记录一下，在onSizeChanged时候使用
    /**
     * Current horizontal offset of the shimmer bitmap in pixels, written by updateListener and
     * read by drawShimmer.
     */
    private var translateX: Float = 0f
    private var duration: Long = 2000
    private var repeating: Boolean = true
    private var shimmering: Boolean = false
    private val clipPath: Path = Path()
    private val shimmerBitmap = BitmapFactory.decodeResource(resources, Drawables.shimmer)
    private val shimmerMatrix = Matrix()
    /**
     * Factor that stretches the bitmap to the view height; it stays 1 until a positive size
     * arrives.
     */
    private var scaleY = 1f
    private var animator: ValueAnimator? = null

    /**
     * Each animation frame stores the new offset and invalidates, which reruns dispatchDraw to
     * paint the bitmap at that offset.
     */
    private val updateListener = ValueAnimator.AnimatorUpdateListener { animation ->
        translateX = animation.animatedValue as Float
        invalidate()
    }


    //=======================================================Surface==========================================================>

    fun startShimmer() {
        // The flag is set before scheduling because the posted start task checks it again when it
        // runs.
        shimmering = true
        scheduleStart()
    }

    fun stopShimmer() {
        shimmering = false
        stopAnimator()
    }

    //=======================================================Overrides========================================================>

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (shimmering) {
            scheduleStart()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Only the animator is dropped; shimmering stays true, so onAttachedToWindow restarts it
        // when the view comes back.
        if (shimmering) {
            stopAnimator()
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        val width = w.toFloat()
        val height = h.toFloat()
        //--Corner
        updateClipPath(width, height)
        //--Scale
        updateScale(width, height)
    }

    override fun dispatchDraw(canvas: Canvas) {
        canvas.save()
        // 设置裁剪区域
        canvas.clipPath(clipPath)
        super.dispatchDraw(canvas)
        //--Draw
        if (!shimmerBitmap.isRecycled && animator != null) {
            drawShimmer(canvas)
        }
        canvas.restore()
    }

    //=======================================================Algorithm========================================================>

    private fun updateScale(width: Float, height: Float) {
        if (width <= 0 || height <= 0) {
            return
        }
        if (shimmerBitmap.isRecycled) {
            return
        }
        val bitmapHeight = shimmerBitmap.height.toFloat()
        // Example: a 120 px tall view and a 40 px tall bitmap give scaleY 3, so the bitmap covers
        // the full height.
        scaleY = if (bitmapHeight > 0) (height / bitmapHeight) else 1f
    }

    private fun updateClipPath(width: Float, height: Float) {
        clipPath.reset()
        clipPath.addRoundRect(
            0f, 0f, width, height,
            floatArrayOf(
                cornerRadius, cornerRadius, cornerRadius, cornerRadius,
                cornerRadius, cornerRadius, cornerRadius, cornerRadius
            ),
            Path.Direction.CW
        )
    }

    private fun drawShimmer(canvas: Canvas) {
        if (scaleY <= 0) {
            return
        }
        shimmerMatrix.reset()
        // The horizontal factor is the view's own scaleX property, not a computed value, so the
        // bitmap keeps its width unless the view itself is scaled.
        shimmerMatrix.setScale(scaleX, scaleY)
        shimmerMatrix.postTranslate(translateX, 0f)
        canvas.drawBitmap(shimmerBitmap, shimmerMatrix, null)
    }

    private fun createAnimator() {
        if (animator != null) {
            return
        }
        if (shimmerBitmap.isRecycled) {
            return
        }
        // The range runs from one bitmap width left of the view to one bitmap width past its right
        // edge, so the bitmap enters and leaves fully; the width is read only here, so a later
        // resize keeps the old range until the animator is recreated.
        animator = ValueAnimator.ofFloat(
            -shimmerBitmap.width.toFloat(),
            width.toFloat() + shimmerBitmap.width
        ).apply {
            this.duration = this@PvDramaShimmerLayout.duration
            if (repeating) {
                this.repeatCount = ValueAnimator.INFINITE
                this.repeatMode = ValueAnimator.RESTART
            }
            // Cubic easing starts slowly and speeds up; with a 100 px bitmap on a 300 px view the
            // range is -100 to 400, and at half the duration the value is -100 + 500 × 0.125 =
            // -37.5.
            interpolator = TimeInterpolator { input -> input * input * input }
            addUpdateListener(updateListener)
        }
    }

    private fun scheduleStart() {
        if (animator?.isStarted == true) {
            return
        }
        if (animator?.isStarted == true) {
            return
        }
        if (shimmerBitmap.isRecycled) {
            return
        }
        // The start is posted so it runs later on the view's thread; the task checks shimmering
        // and attachment again because stopShimmer or a detach may happen first.
        Runnable {
            if (!shimmering || !isAttachedToWindow) return@Runnable
            createAnimator()
            animator?.start()
        }.let { post(it) }
    }

    /**
     * Clearing the reference lets createAnimator build a new animator next time and stops
     * dispatchDraw from drawing the shimmer.
     */
    private fun stopAnimator() {
        animator?.cancel()
        animator?.removeAllUpdateListeners()
        animator = null
    }

}
