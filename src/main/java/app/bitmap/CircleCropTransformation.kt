/*
 * Crops a bitmap to a circle whose diameter is the shorter side, drawn into a square result taken
 * from the pool. The transformation has no parameters, so every instance is equal to every other
 * and all share one cache key built from the class name.
 */
package app.bitmap

import android.graphics.Bitmap
import android.graphics.Canvas
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.security.MessageDigest

/**
 * 圆形裁剪Bitmap
 */
class CircleCropTransformation : BitmapTransformation(), BitmapTransformHelper {

    private val cacheId: String = CircleCropTransformation::class.java.name

    override
    fun transform(
        pool: BitmapPool,
        toTransform: Bitmap,
        outWidth: Int,
        outHeight:Int
    ): Bitmap {
        val size = Math.min(toTransform.width, toTransform.height)
        val radius = size / 2f
        // The result is a square with side size; a 200×300 input gives a 200×200 result and a
        // circle of radius 100.
        val result = pool[size, size, configFor(toTransform)].apply { setHasAlpha(true) }
        val source = toAlphaSafe(pool, toTransform)

        Canvas(result).also { canvas ->
            // 绘制图片
            canvas.drawCircle(radius, radius, radius, createTiledPaint(size, size, source))
            // 覆盖层
            releaseCanvas(canvas)
        }

        // 释放替换的Bitmap
        if (source != toTransform) {
            pool.put(source) // 把不用的Bitmap放置到池子里
        }

        return result
    }

    override fun equals(other: Any?): Boolean = other is CircleCropTransformation

    /**
     * The hash comes from the class name alone, which matches equals treating all instances as the
     * same.
     */
    override fun hashCode(): Int = cacheId.hashCode()

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(cacheId.toByteArray(Charsets.UTF_8))
    }

}
