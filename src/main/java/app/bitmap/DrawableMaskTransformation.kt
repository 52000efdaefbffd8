/*
 * Composites a bitmap onto a drawable that acts as a mask. The drawable is stretched over the
 * whole result first, then the bitmap is drawn through a center-crop matrix using the given
 * Porter-Duff mode. The mode decides how the two combine; for example, SRC_IN keeps bitmap pixels
 * only where the drawable has coverage. Equality depends on both the drawable and the mode.
 */
package app.bitmap

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.drawable.Drawable
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.lang.ref.SoftReference
import java.security.MessageDigest

/**
 * 指定drawable蒙版
 */
class DrawableMaskTransformation(
    private val drawable: Drawable?,
    private val mode: PorterDuff.Mode
) : BitmapTransformation(), BitmapTransformHelper {

    /**
     * When get() returns null, the drawable step is skipped and the bitmap is drawn onto the empty
     * result on its own.
     */
    private val drawableRef: SoftReference<Drawable?> = SoftReference(drawable)

    private val cacheId: String = DrawableMaskTransformation::class.java.name

    override fun transform(
        pool: BitmapPool,
        toTransform: Bitmap,
        outWidth: Int,
        outHeight: Int
    ): Bitmap {
        val width = toTransform.width
        val height = toTransform.height
        val result = pool[width, height, configFor(toTransform)].apply { setHasAlpha(true) }
        val source = toAlphaSafe(pool, toTransform)

        Canvas(result).also { canvas ->
            // 绘制drawable
            drawableRef.get()?.setBounds(0, 0, width, height)
            drawableRef.get()?.draw(canvas)

            // The matrix is computed from the result size and the source's own width and height.
            val matrix = centerCropMatrix(width, height, source.width, source.height)

            // 绘制Bitmap
            canvas.drawBitmap(
                source,
                matrix,
                createPaint().apply { xfermode = PorterDuffXfermode(mode) }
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

    override fun equals(other: Any?): Boolean = other is DrawableMaskTransformation &&
            other.drawable == drawable && other.mode == mode

    override fun hashCode(): Int =
        31 * (31 * cacheId.hashCode() + (drawable?.hashCode() ?: 0)) + mode.hashCode()

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        // A null drawable is written into the key as the text null here, while hashCode uses 0 for
        // it.
        messageDigest.update("$cacheId$mode${drawable?.hashCode()}".toByteArray(Charsets.UTF_8))
    }

}
