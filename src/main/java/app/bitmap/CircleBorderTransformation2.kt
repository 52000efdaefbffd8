/*
 * Crops a bitmap to a circle whose diameter is its shorter side, then frames it with two rings: an
 * outer border ring and a padding ring just inside it. The image disc is drawn first and both
 * strokes after it, so the rings paint over the disc's edge. Both width parameters are cut to
 * whole pixels at construction. Those cut values feed the drawing and also equals, hashCode and
 * the disk key.
 */
package app.bitmap

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.annotation.ColorInt
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import java.security.MessageDigest

/**
 * 圆形Bitmap双层边框
 *
 * 宽的内层边距，再绘制一个外边框
 */
class CircleBorderTransformation2(
    borderWidth: Float,
    @ColorInt private val borderColor: Int,
    paddingWidth: Float,
    private val paddingColor: Int
) : BaseBitmapTransform(), BitmapTransformHelper {

    private val cacheId: String = CircleBorderTransformation2::class.java.name
    /**
     * Truncated, not rounded: 4.7 becomes 4, so instances built with 4.2 and 4.7 compare equal and
     * share cache keys.
     */
    private val borderWidth = borderWidth.toInt()
    private val paddingWidth = paddingWidth.toInt()

    override
    fun transform(
        context: Context,
        pool: BitmapPool,
        toTransform: Bitmap,
        outWidth: Int,
        outHeight: Int
    ): Bitmap {
        val size = Math.min(toTransform.width, toTransform.height)
        val radius = size / 2f
        // This is the diameter left for the picture once both rings are taken off each side; for
        // example, size 100, border 4 and padding 6 give 100 - 20 = 80.
        val innerRadius = size - (this.borderWidth + paddingWidth) * 2
        val result = pool[size, size, configFor(toTransform)].apply { setHasAlpha(true) }
        val source = toAlphaSafe(pool, toTransform)

        // For size 100, border 4 and padding 6, the picture disc has radius 50 - 10 + 1 = 41. The
        // border stroke is centered at 48 and covers 46 to 50. The padding stroke is centered at
        // 43 and covers 40 to 46. The disc's extra pixel therefore lies under the padding ring,
        // which is drawn later and covers it.
        Canvas(result).also { canvas ->
            // 绘制图片
            canvas.drawCircle(
                radius,
                radius,
                radius - (this.borderWidth + paddingWidth) + 1f,
                createTiledPaint(innerRadius, innerRadius, source)
            )
            // 绘制外层边框
            canvas.drawCircle(
                radius,
                radius,
                radius - this.borderWidth / 2f,
                createStrokePaint(
                    this.borderWidth.toFloat(),
                    this.borderColor
                )
            )
            // 绘制内层边距
            canvas.drawCircle(
                radius,
                radius,
                radius - this.borderWidth - this.paddingWidth / 2f,
                createStrokePaint(
                    this.paddingWidth.toFloat(),
                    this.paddingColor
                )
            )
            // 覆盖层
            releaseCanvas(canvas)
        }

        // 释放替换的Bitmap
        if (source != toTransform) {
            pool.put(source) // 把不用的Bitmap放置到池子里
        }

        return result
    }

    override fun equals(other: Any?): Boolean = other is CircleBorderTransformation2 &&
            other.borderWidth == borderWidth && other.borderColor == borderColor &&
            other.paddingWidth == paddingWidth && other.paddingColor == paddingColor

    override fun hashCode(): Int =
        "$cacheId($borderWidth,$borderColor,$paddingWidth,$paddingColor)".hashCode()

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(
            "$cacheId($borderWidth,$borderColor,$paddingWidth,$paddingColor)".toByteArray(Charsets.UTF_8)
        )
    }

}
