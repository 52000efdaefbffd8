/*
 * Builds image request configs from a shared default with fixed overrides (hardware bitmaps
 * allowed, memory cache used, automatic disk cache, high priority, animation on) and passes them
 * to ImageLoader. loadInto adds placeholder, error drawable and size to a new default;
 * loadWithConfig and loadUrl use the caller's config or fall back to that default.
 */
package app.imageloader

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.View
import app.image2.DrawableCallback
import app.image2.ImageLoader
import app.progress.ProgressCallback
import com.bumptech.glide.load.Transformation
import com.bumptech.glide.request.RequestListener
import com.torbedor.read.welriria.imageloader.config.PvRequestOptionsConfig
import com.torbedor.read.welriria.imageloader.config.PvRequestOptionsConfig.PvRequestConfig
import com.torbedor.read.welriria.imageloader.config.PvRequestOptionsConfig.PvRequestConfig.PvDiskCache
import com.torbedor.read.welriria.imageloader.config.PvRequestOptionsConfig.PvRequestConfig.PvLoadPriority

/**
 * Prepares [PvRequestOptionsConfig.PvRequestConfig] instances and delegates
 * to [ImageLoader] for actual loading.
 *
 */
class ImageRequestFactory {

    /**
     * Produces a copy of the default [PvRequestOptionsConfig.PvRequestConfig]
     * with local overrides applied.
     */
    fun createDefaultConfig(): PvRequestConfig =
        PvRequestOptionsConfig.getDefaultConfig().copy(
            allowHardware = true,
            skipMemoryCache = false,
            diskCacheStrategy = PvDiskCache.AUTOMATIC,
            priority = PvLoadPriority.HIGH,
            dontAnim = false,
        )

    fun loadInto(
        view: View?,
        model: Any?,
        placeHolderResId: Int,
        errorResId: Int,
        overrideWidth: Int,
        overrideHeight: Int,
        listener: DrawableCallback?,
        progressListener: ProgressCallback?,
    ) {
        val loader = ImageLoader
        // A new copy on each call, so the fields set below stay with this request.
        val config = createDefaultConfig()

        // A resource id of 0 means no placeholder. With a null view the placeholder is set to
        // null.
        if (placeHolderResId != 0) {
            config.placeHolderDrawable = view?.context?.getDrawable(placeHolderResId)
        }
        if (errorResId != 0) {
            config.errorDrawable = view?.context?.getDrawable(errorResId)
        }
        // Set whatever values are passed, including 0, replacing the default's size.
        config.overrideHeight = overrideHeight
        config.overrideWidth = overrideWidth

        loader.load(view, model, listener, progressListener, config)
    }

    fun loadWithConfig(
        view: View?,
        model: Any?,
        requestConfig: PvRequestConfig?,
        listener: DrawableCallback?,
        progressListener: ProgressCallback?,
    ) {
        // A null config falls back to a new default.
        val resolved = requestConfig ?: createDefaultConfig()
        ImageLoader.load(view, model, listener, progressListener, resolved)
    }

    fun loadUrl(context: Context, url: String, config: PvRequestConfig?,
                listener: RequestListener<Drawable>?, transformation: Transformation<Bitmap>?) {
        val resolved = config ?: createDefaultConfig()
        // When a config was passed, the transformation is written onto the caller's own object and
        // stays there.
        transformation?.let { resolved.transform = it }
        // Preloads by context and url with a Glide listener; no view is involved.
        ImageLoader.preload(context, url, resolved, listener)
    }
}
