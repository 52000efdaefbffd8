/*
 * Glide transformation that blurs a bitmap with RenderScript's intrinsic Gaussian blur and draws
 * the blurred image into a pooled bitmap the size of the input. The input is first made alpha-safe
 * and then blurred in place through an input and an output allocation. It is then drawn through a
 * center-crop matrix. Equality, hash and disk-cache key depend only on the radius, so transforms
 * with the same radius share cache entries.
 */
package app.bitmap

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Build
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RSIllegalArgumentException
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBlur
import androidx.annotation.RequiresApi
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import java.lang.ref.SoftReference
import java.security.MessageDigest

class BlurTransformation(
    context: Context,
    private val blurRadius: Float
) : BaseBitmapTransform(), BitmapTransformHelper {

    private val className = this::class.java.name
    private val contextRef = SoftReference<Context>(context)

    @RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    override fun transform(
        context: Context,
        pool: BitmapPool,
        toTransform: Bitmap,
        outWidth: Int,
        outHeight: Int
    ): Bitmap {
        // RenderScript's blur accepts radii in (0, 25], so a radius of 0 or 30 throws here before
        // any bitmap is taken from the pool.
        if (blurRadius <= 0f || blurRadius > 25f) {
            throw RSIllegalArgumentException("blurRadius out of range (0 < r <= 25).")
        }
        val w = toTransform.width
        val h = toTransform.height
        val result = pool.get(w, h, configFor(toTransform))
        result.setHasAlpha(true)
        val alphaSafe = toAlphaSafe(pool, toTransform)
        // When toAlphaSafe hands back the input itself, a mutable ARGB_8888 copy is blurred
        // instead, so copyTo never writes into Glide's input bitmap.
        val source = if (alphaSafe === toTransform) {
            toTransform.copy(Bitmap.Config.ARGB_8888, true)
        } else {
            alphaSafe
        }

        val canvas = Canvas(result)
        // The context comes through the soft reference. The RenderScript instance and every
        // allocation are destroyed in finally, even when blurring throws.
        val rs = RenderScript.create(contextRef.get()?.applicationContext)
        var allocation: Allocation? = null
        var outAllocation: Allocation? = null
        var intrinsicBlur: ScriptIntrinsicBlur? = null
        try {
            allocation = Allocation.createFromBitmap(rs, source)
            outAllocation = Allocation.createTyped(rs, allocation.type)
            intrinsicBlur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs))
            intrinsicBlur.setRadius(blurRadius)
            intrinsicBlur.setInput(allocation)
            intrinsicBlur.forEach(outAllocation)
            outAllocation.copyTo(source)
        } finally {
            outAllocation?.destroy()
            allocation?.destroy()
            intrinsicBlur?.destroy()
            rs.destroy()
        }

        canvas.drawBitmap(
            source,
            centerCropMatrix(w, h, source.width, source.height),
            createPaint()
        )

        // Only the temporary source goes to the pool; the input bitmap stays with Glide.
        if (source != toTransform) {
            pool.put(source)
        }
        return result
    }

    /**
     * Compares only the radius and ignores the context, which keeps it consistent with hashCode
     * and the disk key.
     */
    override fun equals(other: Any?): Boolean {
        return other is BlurTransformation && other.blurRadius == blurRadius
    }

    override fun hashCode(): Int {
        return 31 * className.hashCode() + blurRadius.hashCode()
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update((className + blurRadius).toByteArray())
    }
}
