/*
 * Clips a bitmap to a rectangle in which each corner gets its own radius, keeping the input's
 * size. The radii are fixed into one array at construction. That array drives the drawn path,
 * equality, the hash and the disk key alike.
 */
package app.bitmap

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import java.security.MessageDigest

/**
 * 圆角Bitmap
 */
class RoundedCornersTransformation(
    leftTop: Float,
    rightTop: Float,
    leftBottom: Float,
    rightBottom: Float
) : BaseBitmapTransform(), BitmapTransformHelper {

    private val cacheId = RoundedCornersTransformation::class.java.name

    // Path.addRoundRect expects top-left, top-right, bottom-right, bottom-left
    private val cornerRadii = floatArrayOf(
        leftTop, leftTop,
        rightTop, rightTop,
        rightBottom, rightBottom,
        leftBottom, leftBottom
    )

    override fun transform(
        context : Context,
        pool: BitmapPool,
        toTransform: Bitmap,
        outWidth: Int,
        outHeight: Int
    ): Bitmap {
        val width = toTransform.width
        val height = toTransform.height
        val result = pool.get(width, height, configFor(toTransform)).apply { setHasAlpha(true) }
        val source = toAlphaSafe(pool, toTransform)

        Canvas(result).also { canvas ->
            // 绘制图片
            canvas.drawPath(
                Path().apply {
                    // Each corner takes an x,y pair. For example, radii 10, 10, 0, 0 given as
                    // leftTop, rightTop, leftBottom, rightBottom produce [10,10,10,10,0,0,0,0],
                    // which rounds only the top two corners.
                    addRoundRect(
                        RectF(0f, 0f, width.toFloat(), height.toFloat()),
                        cornerRadii,
                        Path.Direction.CW
                    )
                },
                createBitmapShaderPaint(source)
            )
        }

        // 释放替换的Bitmap
        if (source != toTransform) {
            pool.put(source) // 把不用的Bitmap放置到池子里
        }

        return result
    }

    /**
     * contentEquals compares the values; plain == on arrays compares identity, so two instances
     * with the same radii would otherwise differ.
     */
    override fun equals(other: Any?): Boolean = other is RoundedCornersTransformation &&
            cornerRadii.contentEquals(other.cornerRadii)

    override fun hashCode(): Int = 31 * cacheId.hashCode() + cornerRadii.contentHashCode()

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        // contentToString writes every radius into the key, so instances that differ in any corner
        // get different disk keys.
        messageDigest.update((cacheId + cornerRadii.contentToString()).toByteArray(Charsets.UTF_8))
    }

}
