/*
 * Callbacks for an image load: success gets the image and its source, failure gets an optional
 * exception.
 */
package image

import com.torbedor.read.welriria.image.api.PvImageSource

interface ImageListener {
    fun onResourceReady(model: Any?, image: Any, imageSource: PvImageSource, isFirstResource: Boolean)
    fun onLoadFailed(model: Any?, isFirstResource: Boolean, e: Exception?)
}
