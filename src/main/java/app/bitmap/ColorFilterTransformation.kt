/*
 * Paints the bitmap into a result of the same size, then floods the whole canvas with one color on
 * top to tint it. The color is the only parameter, so it takes part in equality, the hash and the
 * disk key.
 */
package app.bitmap

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.RectF
import androidx.annotation.ColorInt
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.security.MessageDigest

class ColorFilterTransformation(@ColorInt private val color: Int) : BitmapTransformation(), BitmapTransformHelper {

    private val cacheId: String = ColorFilterTransformation::class.java.name

    override fun transform(
        pool: BitmapPool,
        toTransform: Bitmap,
        outWidth: Int,
        outHeight: Int
    ): Bitmap {
        val width = toTransform.width
        val height = toTransform.height
        val result = pool[width, height, configFor(toTransform)].apply { setHasAlpha(true) }

        Canvas(result).also { canvas ->
            val source = toAlphaSafe(pool, toTransform)
            val paint = createBitmapShaderPaint(source)
            canvas.drawRect(RectF(0f, 0f, width.toFloat(), height.toFloat()), paint)
            // drawColor covers every pixel, transparent ones included. A fully opaque color hides
            // the picture completely, while a color at half alpha blends it halfway.
            canvas.drawColor(color)
            // 覆盖层
            releaseCanvas(canvas)

            // 释放替换的Bitmap
            if (source != toTransform) {
                pool.put(source) // 把不用的Bitmap放置到池子里
            }
        }

        return result
    }

    override fun equals(other: Any?): Boolean = other is ColorFilterTransformation && other.color == color

    /**
     * color * 10 wraps around silently in Int arithmetic; equal colors still give equal hashes,
     * which is all that equals requires.
     */
    override fun hashCode(): Int = cacheId.hashCode() + color * 10

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update((cacheId + color).toByteArray(Charsets.UTF_8))
    }

}
