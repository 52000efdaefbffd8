/*
 * Configures one image request: the first five setters return the builder so calls can chain,
 * while the rest return Unit. awaitBitmap suspends, may yield null, and is declared to throw
 * InterruptedException or ExecutionException.
 */
package image

import android.content.Context
import android.graphics.Bitmap
import java.util.concurrent.ExecutionException

interface ImageRequestBuilder {

    fun placeholder(placeHolder: Int): ImageRequestBuilder

    fun error(error: Int): ImageRequestBuilder

    fun override(width: Int, height: Int): ImageRequestBuilder

    fun size(width: Int, height: Int): ImageRequestBuilder

    fun load(key: Any?): ImageRequestBuilder

    fun setBorder(width: Float, color: Int)

    fun setCornerRadii(topLeft: Int, topRight: Int, bottomLeft: Int, bottomRight: Int)

    fun addListener(listener: ImageListener)

    fun preload(context: Context)

    @Throws(InterruptedException::class, ExecutionException::class)
    suspend fun awaitBitmap(): Bitmap?

}
