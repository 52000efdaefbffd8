/*
 * Non-interactive view whose background is set to a watermark drawable by a task posted through
 * MainThreadPoster; null clears it.
 */
package watermark

import ad.overlay.OverlayTask
import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import thread.MainThreadPoster

class WatermarkView(context: Context) : View(context) {
    init {
        isClickable = false
        isFocusable = false
    }

    fun setWatermark(watermark: Drawable?) {
        MainThreadPoster.post(OverlayTask {
            background = watermark
        })
    }
}
