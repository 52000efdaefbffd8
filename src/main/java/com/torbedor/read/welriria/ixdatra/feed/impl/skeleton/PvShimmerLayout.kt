/*
 * Draws an animated shimmer on top of the children. A repeating ValueAnimator moves a fraction
 * from 0 to 1 once per duration and invalidates on each step. After the children are drawn,
 * dispatchDraw paints a translucent white gradient band at that fraction, rotated by the angle.
 * The angle is read on every draw. The duration is read only when the animator is built, so a new
 * duration takes effect at the next startShimmer.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.skeleton

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * Skeleton placeholder of the feed: a light band tilted by the shimmer angle sweeps over the
 * children from left to right, once per animation duration, while the shimmer is started.
 */
class PvShimmerLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {

    private var angle = 0
    private var duration = 1000L
    private var fraction = 0f
    private var animator: ValueAnimator? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    init {
        setWillNotDraw(false)
    }

    fun setShimmerAngle(angle: Int) {
        this.angle = angle
    }

    fun setShimmerAnimationDuration(duration: Int) {
        this.duration = duration.toLong()
    }

    fun startShimmer() {
        // A second start while running is ignored, so only one animator ever drives the fraction.
        if (animator != null) return
        animator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = this@PvShimmerLayout.duration
            repeatCount = ValueAnimator.INFINITE
            addUpdateListener {
                fraction = it.animatedValue as Float
                invalidate()
            }
            start()
        }
    }

    fun stopShimmer() {
        animator?.cancel()
        // With the animator cleared, dispatchDraw skips the band, and this invalidate repaints the
        // children without it.
        animator = null
        invalidate()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stopShimmer()
    }

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        if (animator == null || width == 0 || height == 0) return
        // The band is a third of the width, and its left edge runs from -band to width. For
        // example, width 300 gives band 100, so left is -100 at fraction 0, 100 at 0.5 and 300 at
        // 1; the band enters and leaves fully outside the view.
        val band = width / 3f
        val left = -band + (width + band) * fraction
        // A new gradient is built each frame at the band's position: transparent at both edges and
        // white with 0x55 alpha in the middle. CLAMP extends the transparent edges, so nothing
        // outside the band is tinted.
        paint.shader = LinearGradient(
            left, 0f, left + band, 0f,
            intArrayOf(Color.TRANSPARENT, 0x55FFFFFF, Color.TRANSPARENT), null, Shader.TileMode.CLAMP
        )
        canvas.save()
        canvas.rotate(angle.toFloat(), width / 2f, height / 2f)
        // The rotated band is drawn wide and tall enough to cover the corners.
        canvas.drawRect(-width.toFloat(), -height.toFloat(), width * 2f, height * 2f, paint)
        canvas.restore()
    }
}
