/*
 * Image view that scales its drawable to the view's width with its own matrix, centers it
 * vertically, and clips non-GIF content to a rounded rectangle with a 12dp default radius.
 * onSizeChanged records the view size and rebuilds both the matrix and the clip path. Setting a
 * new image rebuilds the matrix. When the drawable is a Glide GifDrawable the clip is skipped. Its
 * animation starts on attach or when set, and stops on detach.
 */
package com.torbedor.read.welriria.business.base.components

import android.content.Context
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Path
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import app.density.ViewUtils
import com.bumptech.glide.load.resource.gif.GifDrawable

/**
 * 图片控制
 *
 */
class PvUniversalImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {
    /**
     * True while the drawable passed to setImageDrawable is a GifDrawable. Read by onDraw and the
     * GIF start and stop methods.
     */
    private var gifMode = false
    private val drawMatrix = Matrix()
    private val drawBounds = RectF()
    private val viewBounds = RectF()
    private var cornerRadius = ViewUtils.dpToPx(12).toFloat()
    private val clipPath = Path()

    private val clipBounds = RectF()

    init {
        initView()
    }

    private fun initView() {
        // MATRIX makes the view draw through imageMatrix, which updateImageMatrix sets.
        scaleType = ImageView.ScaleType.MATRIX
        setLayerType(LAYER_TYPE_HARDWARE, null)
    }

    private fun updateImageMatrix() {
        val drawable: Drawable = drawable ?: return
        drawBounds.set(
            0F, 0F,
            drawable.intrinsicWidth.toFloat(),
            drawable.intrinsicHeight.toFloat()
        )

        val imgWidth = drawBounds.width()
        // The scale is uniform and comes from width only. A 200x300 image in a 400x400 view gets
        // scale 2, becoming 400x600, and top = (400-600)/2 = -100, so 100 pixels are cut at top
        // and bottom. Before onSizeChanged the view bounds are empty and the scale is 0.
        val wScale = viewBounds.width() / imgWidth
        val hScale = wScale
        drawMatrix.setScale(wScale, hScale)

        val finalHeight = drawBounds.height() * wScale
        val bgHeight = if (finalHeight > viewBounds.height()) {
            viewBounds.height()
        } else {
            viewBounds.height()
        }
        val top = (bgHeight - finalHeight) / 2
        drawMatrix.postTranslate(0f, top)

        imageMatrix = drawMatrix
    }

    private fun updateClipPath() {
        clipPath.reset()
        // The same radius for all four corners, given as x/y pairs.
        val params = cornerRadius.let {
            floatArrayOf(
                it, it,
                it, it, it, it,
                it, it
            )
        }
        // Uses the clipBounds from the last onSizeChanged, so a radius set before layout takes
        // effect once the size is known.
        clipPath.addRoundRect(clipBounds, params, Path.Direction.CW)
        clipPath.close()
    }

    fun stopGif() {
        drawable?.let {
            // Acts only when both the flag and the actual drawable type say GIF.
            if (gifMode && it is GifDrawable) {
                it.stop()
            }
        }
    }

    fun startGif() {
        drawable?.let {
            if (gifMode && it is GifDrawable) {
                it.start()
            }
        }
    }

    fun setCornerRadius(radius: Float) {
        cornerRadius = radius
        updateClipPath()
        invalidate()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        startGif()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stopGif()
    }

    override fun onDraw(canvas: Canvas) {
        // save/restore keeps the clip from affecting anything drawn on the canvas after this view.
        canvas.save()
        if (!gifMode) {
            // GIF frames are drawn unclipped, so they keep square corners.
            canvas.clipPath(clipPath)
        }
        super.onDraw(canvas)
        canvas.restore()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        viewBounds.set(0F, 0F, w.toFloat(), h.toFloat())
        clipBounds.set(0f, 0F, w.toFloat(), h.toFloat())
        updateImageMatrix()
        updateClipPath()
    }

    override fun setImageDrawable(drawable: Drawable?) {
        gifMode = drawable is GifDrawable
        super.setImageDrawable(drawable)
        // The matrix follows the new intrinsic size. startGif then begins animation at once,
        // whether or not the view is attached.
        updateImageMatrix()
        startGif()
    }

    override fun setImageResource(resId: Int) {
        super.setImageResource(resId)
        // Rebuilds the matrix for the new drawable's intrinsic size.
        updateImageMatrix()
    }
}
