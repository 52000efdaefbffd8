/*
 * Callback pair that reports either a loaded Drawable or a failure message.
 */
package app.image2

import android.graphics.drawable.Drawable

interface DrawableCallback {
    fun onSuccess(drawable: Drawable)
    fun onFail(msg: String)
}
