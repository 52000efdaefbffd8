/*
 * Copies the on-screen pixels of a view into a new bitmap through PixelCopy and reports to a
 * listener. Each early exit and each thrown error ends in onFailure. A finished copy calls
 * onSuccess or onFailure on the given handler.
 */
package screenshot

import android.graphics.Bitmap
import android.os.Build
import android.os.Handler
import android.view.PixelCopy
import android.view.View
import io.bidmachine.util.h
import io.bidmachine.util.i

object PixelCopyHelper {

    private class PixelCopyCallback(
        private val listener: BaseWebViewClient,
        private val bitmap: Bitmap
    ) : PixelCopy.OnPixelCopyFinishedListener {
        override fun onPixelCopyFinished(copyResult: Int) {
            // Any other result, such as a timeout, reports failure and the bitmap is not passed
            // on.
            if (copyResult == PixelCopy.SUCCESS) {
                listener.onSuccess(bitmap)
            } else {
                listener.onFailure()
            }
        }
    }

    fun captureView(
        view: View,
        handler: Handler,
        config: Bitmap.Config,
        screenshotListener: BaseWebViewClient
    ) {
        // PixelCopy.request needs API 26.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            screenshotListener.onFailure()
            return
        }
        val window = view.h()
        if (window == null) {
            screenshotListener.onFailure()
            return
        }
        val bounds = view.i()
        var bitmap: Bitmap
        try {
            // Bitmap.createBitmap throws for a zero width or height, so empty bounds fail here.
            bitmap = Bitmap.createBitmap(bounds.width(), bounds.height(), config)
        } catch (ignored: Throwable) {
            screenshotListener.onFailure()
            return
        }
        val copyCallback = PixelCopyCallback(screenshotListener, bitmap)
        try {
            PixelCopy.request(window, bounds, bitmap, copyCallback, handler)
        } catch (ignored: Throwable) {
            screenshotListener.onFailure()
        }
    }
}
