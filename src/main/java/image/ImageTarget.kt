package image

import android.graphics.drawable.Drawable

/**
 * Placeholder drawables may be null; a ready resource is never null.
 */
interface ImageTarget {

    fun onResourceReady2(data: Drawable)

    fun onLoadStarted2(placeholder: Drawable?)

    fun onLoadCleared(placeholder: Drawable?)
}
