/*
 * Supplies the shared drawing pieces for bitmap transforms: an output config, Paints for fills,
 * strokes and bitmap shaders, and a translate matrix for centering. A transform picks a config
 * with configFor and converts its source with toAlphaSafe. It then draws the source through a
 * shader Paint on a Canvas over a pooled bitmap and detaches the Canvas with releaseCanvas. A copy
 * that toAlphaSafe takes from the pool belongs to the caller, who must return it.
 */
package app.bitmap

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Shader
import android.os.Build
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool

interface BitmapTransformHelper {
    /**
     * Only a half-float source on API 26 or later keeps RGBA_F16; every other config, such as
     * RGB_565, maps to ARGB_8888, which holds alpha.
     */
    fun configFor(inBitmap: Bitmap): Bitmap.Config {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && (Bitmap.Config.RGBA_F16 == inBitmap.config)) {
            return Bitmap.Config.RGBA_F16
        }
        return Bitmap.Config.ARGB_8888
    }

    // Only translates the source so that it is centered; no scale is applied
    fun centerCropMatrix(
        targetWidth: Int,
        targetHeight: Int,
        srcWidth: Int,
        srcHeight: Int
    ): Matrix {
        // Example: a 200x100 source in a 100x100 target gives ratios 0.5 and 1.0, so maxRatio is
        // 1.0, deltaX is (100 - 200) / 2 = -50 and deltaY is 0.
        val widthRatio: Float = targetWidth.toFloat() / srcWidth.toFloat()
        val heightRatio: Float = targetHeight.toFloat() / srcHeight.toFloat()
        val maxRatio = maxOf(widthRatio, heightRatio)
        val matrix = Matrix()
        val deltaX: Float = (targetWidth - maxRatio * srcWidth) / 2
        val deltaY: Float = (targetHeight - maxRatio * srcHeight) / 2
        matrix.postTranslate(deltaX, deltaY)
        return matrix
    }

    fun createPaint(paintColor: Int? = null): Paint {
        val paint = Paint()
        paint.apply {
            isAntiAlias = true
            isDither = true
            paintColor?.let { color = it }
        }
        return paint
    }

    fun createStrokePaint(
        strokeWidth: Float,
        strokeColor: Int
    ): Paint {
        val paint = Paint()
        paint.apply {
            isAntiAlias = true
            isDither = true
            this.strokeWidth = strokeWidth
            color = strokeColor
            style = Paint.Style.STROKE
        }
        return paint
    }

    fun releaseCanvas(canvas: Canvas) {
        // Detaching stops the Canvas from referencing a bitmap that may go back to the pool.
        canvas.setBitmap(null)
    }

    // Returns the bitmap itself when its config already fits, otherwise a pooled copy in the fitting config
    fun toAlphaSafe(
        pool: BitmapPool,
        maybeAlphaSafe: Bitmap
    ): Bitmap {
        val toConfig = configFor(maybeAlphaSafe)
        if (toConfig == maybeAlphaSafe.config) {
            return maybeAlphaSafe
        }
        val result =
            pool.get(maybeAlphaSafe.width, maybeAlphaSafe.height, toConfig)
        val canvas = Canvas(result)
        // With a null Paint the pixels are copied unchanged, starting at the origin.
        canvas.drawBitmap(maybeAlphaSafe, 0f, 0f, null)
        return result
    }

    @Suppress("SameParameterValue")
    private fun createTileShader(
        targetWidth: Int,
        targetHeight: Int,
        alphaSafeBitmap: Bitmap
    ): BitmapShader {
        // CLAMP extends the edge pixels past the bitmap's bounds.
        val tileMode = Shader.TileMode.CLAMP
        val bitmapShader = BitmapShader(alphaSafeBitmap, tileMode, tileMode)
        val centerCropMatrix = centerCropMatrix(
            targetWidth,
            targetHeight,
            alphaSafeBitmap.width,
            alphaSafeBitmap.height
        )
        // The local matrix shifts the shader's bitmap by the offsets from centerCropMatrix.
        bitmapShader.setLocalMatrix(centerCropMatrix)
        return bitmapShader
    }

    fun createTiledPaint(
        width: Int,
        height: Int,
        alphaSafeBitmap: Bitmap
    ): Paint {
        val paint = Paint()
        paint.apply {
            isAntiAlias = true
            isDither = true
            shader = createTileShader(
                width,
                height,
                alphaSafeBitmap
            )
        }
        return paint
    }

    fun createBitmapShaderPaint(
        alphaSafeBitmap: Bitmap
    ): Paint {
        val paint = Paint()
        paint.apply {
            isAntiAlias = true
            isDither = true
            // With no local matrix, the bitmap is drawn from the origin at its own size.
            shader = BitmapShader(
                alphaSafeBitmap,
                Shader.TileMode.CLAMP,
                Shader.TileMode.CLAMP
            )
        }
        return paint
    }
}
