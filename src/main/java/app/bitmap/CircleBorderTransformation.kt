/*
 * Glide transformation that turns a bitmap into a circle with a coloured ring. A square pooled
 * bitmap the size of the smaller side first gets an image-filled disc inset by the border width,
 * then a stroked circle on top of it.
 */
package app.bitmap

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.annotation.ColorInt
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import java.security.MessageDigest

class CircleBorderTransformation(
    borderWidth: Float,
    @ColorInt private val borderColor: Int
) : BaseBitmapTransform(), BitmapTransformHelper {

    private val className = this::class.java.name
    /**
     * Truncated to Int, so 2.7 becomes 2; equals, hashCode and the cache key all use this
     * truncated value.
     */
    private val borderWidth = borderWidth.toInt()

    override fun transform(
        context: Context,
        pool: BitmapPool,
        toTransform: Bitmap,
        outWidth: Int,
        outHeight: Int
    ): Bitmap {
        // Uses the shorter side, so a 200×100 input gives a 100×100 result with radius 50.
        val size = toTransform.width.coerceAtMost(toTransform.height)
        val radius = size / 2f
        val result = pool.get(size, size, configFor(toTransform))
        result.setHasAlpha(true)
        val source = toAlphaSafe(pool, toTransform)

        val canvas = Canvas(result)
        canvas.drawCircle(
            radius,
            radius,
            radius - borderWidth,
            createTiledPaint(size - borderWidth * 2, size - borderWidth * 2, source)
        )
        // A stroke is centred on its path, so radius minus half the width puts the ring's outer
        // edge at the bitmap edge. For example, size 100 with border 4 strokes at radius 48,
        // covering 46 to 50 and meeting the fill disc drawn at radius 46.
        canvas.drawCircle(
            radius,
            radius,
            radius - borderWidth / 2f,
            createStrokePaint(borderWidth.toFloat(), borderColor)
        )
        releaseCanvas(canvas)

        if (source != toTransform) {
            pool.put(source)
        }
        return result
    }

    override fun equals(other: Any?): Boolean {
        return other is CircleBorderTransformation &&
            other.borderWidth == borderWidth &&
            other.borderColor == borderColor
    }

    override fun hashCode(): Int {
        return (className.hashCode() * 31 + borderWidth) * 31 + borderColor
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update("$className;$borderWidth;$borderColor".toByteArray())
    }
}
