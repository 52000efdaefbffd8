/*
 * Rounds a bitmap's corners for Glide. The source is brought into an alpha-capable config and
 * painted through a bitmap shader as a rounded rectangle onto a pooled bitmap of the same size.
 * Any intermediate copy is put back in the pool. Equality, hashCode and the disk cache key all
 * come from the class name and cornerRadius.
 */
package app.bitmap

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.RectF
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import java.security.MessageDigest

class RoundedCornerTransform constructor(private val cornerRadius: Float) : BaseBitmapTransform(), BitmapTransformHelper {

    private val cacheKey: String = RoundedCornerTransform::class.java.name

    override fun transform(
        context: Context,
        pool: BitmapPool,
        toTransform: Bitmap,
        outWidth: Int,
        outHeight: Int
    ): Bitmap {
        val width = toTransform.width
        val height = toTransform.height
        val bitmap = pool.get(width, height, configFor(toTransform))
        // Corners outside the rounded rectangle must stay transparent, so a reused pooled bitmap
        // is marked as having alpha.
        bitmap.setHasAlpha(true)
        val alphaSafeBitmap = toAlphaSafe(pool, toTransform)
        val canvas = Canvas(bitmap)
        val paint = createBitmapShaderPaint(alphaSafeBitmap)
        val rectF = RectF(0f, 0f, width.toFloat(), height.toFloat())
        canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint)
        releaseCanvas(canvas)
        // The converted copy came from the pool, so it goes back there
        if (alphaSafeBitmap != toTransform) {
            pool.put(alphaSafeBitmap)
        }
        return bitmap
    }

    /**
     * Two instances compare equal when their cornerRadius matches, and hashCode and the disk cache
     * key match that.
     */
    override fun equals(other: Any?): Boolean =
        other is RoundedCornerTransform && other.cornerRadius.equals(cornerRadius)

    override fun hashCode(): Int {
        return 31 * cacheKey.hashCode() + cornerRadius.hashCode()
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        // A radius of 16f feeds the digest the class name followed by "16.0".
        messageDigest.update((cacheKey + cornerRadius).toByteArray(Charsets.UTF_8))
    }
}
