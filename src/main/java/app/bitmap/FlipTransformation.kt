/*
 * Implements the grayscale transformation on top of BaseBitmapTransform. The input is drawn onto a
 * pooled bitmap of the same size through a zero-saturation color filter. The class name serves as
 * the cache key, so all instances are equal and share one disk cache entry.
 */
package app.bitmap

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import java.security.MessageDigest

/**
 * Grayscale: the bitmap is redrawn with zero saturation at its own size.
 */
class FlipTransformation : BaseBitmapTransform(), BitmapTransformHelper {

    private val cacheKey: String = FlipTransformation::class.java.name

    override fun transform(
        context: Context,
        pool: BitmapPool,
        toTransform: Bitmap,
        outWidth: Int,
        outHeight: Int
    ): Bitmap {
        // outWidth and outHeight are ignored, so the result keeps the input's size; configFor and
        // createPaint come from BitmapTransformHelper.
        val bitmap = pool.get(toTransform.width, toTransform.height, configFor(toTransform))
        val canvas = Canvas(bitmap)
        val paint = createPaint().apply {
            colorFilter = ColorMatrixColorFilter(ColorMatrix().apply { setSaturation(0f) })
        }
        canvas.drawBitmap(toTransform, 0f, 0f, paint)
        releaseCanvas(canvas)
        return bitmap
    }

    /**
     * equals and hashCode follow the cache key, so Glide treats any two instances as the same
     * transformation.
     */
    override fun equals(other: Any?): Boolean = other is FlipTransformation

    override fun hashCode(): Int = cacheKey.hashCode()

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(cacheKey.toByteArray(Charsets.UTF_8))
    }
}
