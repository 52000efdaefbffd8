/*
 * Helpers for image loading: a guard that runs a block only when two values are both non-null,
 * suffix checks that tell GIF, WebP and SVG paths apart, two ImageView entry points, and a Glide
 * shortcut for PictureDrawable results. `load` hands its arguments to a new ImageRequestFactory,
 * while `loadWithPlaceholder` passes the receiving ImageView and its sizing and placeholder
 * options to ImageLoader.
 */
package app.image3

import android.graphics.drawable.PictureDrawable
import android.view.View
import android.widget.ImageView
import androidx.annotation.DrawableRes
import app.image2.DrawableCallback
import app.imageloader.ImageRequestFactory
import app.progress.ProgressCallback
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.RequestManager
import com.torbedor.read.welriria.imageloader.config.PvRequestOptionsConfig
import imageload.ImageLoader

/**
 * Runs the block only when both values are non-null, and hands them over as non-null types. For
 * example, (1, null) skips the block. Being inline, a `return` inside the block returns from the
 * caller.
 */
inline fun <T1 : Any, T2 : Any> ifBothNotNull(value1: T1?, value2: T2?, bothNotNull: (T1, T2) -> Unit) {
    if (value1 != null && value2 != null) {
        bothNotNull(value1, value2)
    }
}

/**
 * Any non-String model, such as a Uri or resource id, gives false. The match is case-insensitive,
 * so "a.GIF" is true, but it checks only the end, so "a.gif?v=1" is false.
 */
fun Any.isGifPath(): Boolean {
    if (this !is String) return false
    return this.endsWith(".gif", true)
}

/**
 * Same rule as isGifPath, applied to the ".webp" suffix.
 */
fun Any.isWebpPath(): Boolean {
    if (this !is String) return false
    return this.endsWith(".webp", true)
}

/**
 * Same rule as isGifPath, applied to the ".svg" suffix.
 */
fun Any.isSvgPath(): Boolean {
    if (this !is String) return false
    return this.endsWith(".svg", true)
}

@JvmOverloads
fun ImageView.load(
    view: View?,
    model: Any?,
    requestConfig: PvRequestOptionsConfig.PvRequestConfig?,
    listener: DrawableCallback? = null,
    progressListener: ProgressCallback? = null
) {
    ImageRequestFactory().loadWithConfig(view, model, requestConfig, listener, progressListener)
}

/**
 * 带占位的图片加载
 */
@JvmOverloads
fun ImageView.loadWithPlaceholder(
    model: Any,
    @DrawableRes placeHolderResId: Int = 0,
    @DrawableRes errorResId: Int = 0,
    overrideWidth: Int = 0,
    overrideHeight: Int = 0,
    listener: DrawableCallback? = null,
    progressListener: ProgressCallback? = null
) {
    // This ImageView is passed as the target, and every option is forwarded unchanged, so zero ids
    // and sizes go to ImageLoader as given.
    ImageLoader.load(
        view = this,
        model = model,
        placeHolderResId = placeHolderResId,
        errorResId = errorResId,
        overrideWidth = overrideWidth,
        overrideHeight = overrideHeight,
        listener = listener,
        progressListener = progressListener
    )
}

/**
 * Backticks are needed because `as` is a Kotlin keyword. The builder decodes into PictureDrawable
 * instead of the default Drawable.
 */
fun RequestManager.asPictureDrawable(): RequestBuilder<PictureDrawable> {
    return this.`as`(PictureDrawable::class.java)
}
