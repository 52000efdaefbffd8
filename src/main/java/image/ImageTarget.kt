/*
 * Receives drawables for when a load starts, succeeds or fails.
 */
package image

import android.graphics.drawable.Drawable

interface ImageTarget {

    fun onResourceReady(data: Drawable)

    fun onLoadFailed(errorDrawable: Drawable?)

    fun onLoadStarted(placeholder: Drawable?)
}
