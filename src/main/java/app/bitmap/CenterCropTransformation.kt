/*
 * Glide transformation that crops the largest centred region with the target's aspect ratio out of
 * a bitmap. It keeps the source resolution rather than scaling to targetWidth×targetHeight. The
 * crop rectangle is worked out first, then copied into a pooled bitmap of that size with an
 * anti-aliased, filtered draw.
 */
package app.bitmap

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.security.MessageDigest

class CenterCropTransformation(
    private val targetWidth: Int,
    private val targetHeight: Int
) : BitmapTransformation(), BitmapTransformHelper {

    private val key = javaClass.name + "_" + targetWidth + "_" + targetHeight

    override fun transform(
        pool: BitmapPool,
        toTransform: Bitmap,
        outWidth: Int,
        outHeight: Int
    ): Bitmap {
        val srcW = toTransform.width
        val srcH = toTransform.height
        val targetRatio = targetWidth.toFloat() / targetHeight
        val bmpRatio = srcW.toFloat() / srcH
        val w: Int
        val h: Int
        // A source wider than the target keeps its full height and loses width. For example, a
        // 1000×500 bitmap with a 1:1 target gives w=500, h=500, x=250, y=0. A taller source keeps
        // its full width instead.
        if (bmpRatio > targetRatio) {
            w = (srcH * targetRatio).toInt()
            h = srcH
        } else {
            w = srcW
            h = (srcW / targetRatio).toInt()
        }

        val x = (srcW - w) / 2
        val y = (srcH - h) / 2

        val result = pool.get(w, h, configFor(toTransform))
        result.setHasAlpha(true)
        val source = toAlphaSafe(pool, toTransform)

        val canvas = Canvas(result)
        val paint = Paint()
        paint.isAntiAlias = true
        paint.isFilterBitmap = true
        canvas.drawBitmap(source, Rect(x, y, x + w, y + h), Rect(0, 0, w, h), paint)
        releaseCanvas(canvas)

        // The alpha-safe copy, when one was made, is returned to the pool; the input stays with
        // Glide.
        if (source != toTransform) {
            pool.put(source)
        }
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        return other is CenterCropTransformation &&
                other.targetWidth == targetWidth &&
                other.targetHeight == targetHeight
    }

    override fun hashCode(): Int {
        return key.hashCode()
    }

    /**
     * The key holds the class name and both target sizes, so equal instances share disk-cache
     * entries.
     */
    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(key.toByteArray())
    }
}
