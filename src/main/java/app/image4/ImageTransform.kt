package app.image4

import android.graphics.Bitmap
import app.size.ImageSize

/**
 * Transforms a bitmap for a target size.
 */
public interface ImageTransform {
    /** Key identifying this transform for caching. */
    public val cacheKey: String

    /**
     * Returns the bitmap transformed to fit the given target size.
     */
    public suspend fun transform(input: Bitmap, size: ImageSize): Bitmap
}
