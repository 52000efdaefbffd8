/*
 * Draws a bitmap as a rounded rectangle and strokes a border of the given color along its edge,
 * keeping the result at the input's size. The picture is filled first and the border second, so
 * the stroke covers the outer band of the image. The corner radius, border width and color
 * together form the equality check, the hash and the disk key.
 */
package app.bitmap

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.RectF
import androidx.annotation.ColorInt
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import java.security.MessageDigest

/**
 * 圆角Bitmap边框
 */
class RoundedBorderTransformation(
    private val corner: Float,
    private val borderWidth: Float,
    @ColorInt private val borderColor: Int
) : BaseBitmapTransform(), BitmapTransformHelper {

    private val cacheId: String = RoundedBorderTransformation::class.java.name

    override
    fun transform(
        context: Context,
        pool: BitmapPool,
        toTransform: Bitmap,
        outWidth: Int,
        outHeight: Int
    ): Bitmap {
        val width = toTransform.width
        val height = toTransform.height
        val result = pool[width, height, configFor(toTransform)].apply { setHasAlpha(true) }
        val source = toAlphaSafe(pool, toTransform)

        // The border rectangle is inset by half the stroke width and its radius shrunk by the same
        // half, so the stroke's outer edge follows the image outline. For corner 20 and width 4,
        // this gives a rect from 2 to width - 2 with radius 18. The stroke then covers 0 to 4 from
        // the edge, and its outer radius is 20.
        Canvas(result).also { canvas ->
            // 绘制图片
            canvas.drawRoundRect(
                RectF(0f, 0f, width.toFloat(), height.toFloat()),
                corner, // 最终显示的圆角半径
                corner,
                createBitmapShaderPaint(source)
            )

            // 绘制圆边
            canvas.drawRoundRect(
                RectF(
                    borderWidth / 2f,
                    borderWidth / 2f,
                    width - borderWidth / 2f,
                    height - borderWidth / 2f
                ),
                corner - borderWidth / 2f,
                corner - borderWidth / 2f,
                createStrokePaint(borderWidth, borderColor)
            )
            // 覆盖层
            releaseCanvas(canvas)

            // 释放替换的Bitmap
            if (source != toTransform) {
                pool.put(source) // 把不用的Bitmap放置到池子里
            }
        }

        return result
    }

    override fun equals(other: Any?): Boolean = other is RoundedBorderTransformation &&
        other.corner == corner && other.borderWidth == borderWidth && other.borderColor == borderColor

    override fun hashCode(): Int =
        ((cacheId.hashCode() * 31 + corner.hashCode()) * 31 + borderWidth.hashCode()) * 31 + borderColor

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        // The | separators keep the three values apart, so they cannot run together in the key
        // text.
        messageDigest.update("$cacheId|$corner|$borderWidth|$borderColor".toByteArray(Charsets.UTF_8))
    }

}
