/*
 * Loads images into views through Glide, choosing a GIF, SVG picture or general drawable request
 * from the model's path or the configured load type. Each build function finds a usable context:
 * it unwraps context wrappers, falls back to the global config context and refuses a destroyed
 * activity. It then optionally adds a thumbnail request, registers a download progress callback
 * keyed by a string model, and attaches a result listener. load clones that builder, applies the
 * options from buildRequestOptions (placeholders, sizing, caching, priority and a chain of bitmap
 * transformations) and starts it into an ImageView. The result listeners report to the caller's
 * callback and unregister the progress callback for the same string; preload reuses the options
 * without a view.
 */
package app.image2

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.PictureDrawable
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView

import androidx.annotation.RequiresApi
import androidx.fragment.app.FragmentActivity

import app.bitmap.BlurTransformation
import app.bitmap.CircleBorderTransformation
import app.bitmap.CircleBorderTransformation2
import app.bitmap.CircleCropTransformation
import app.bitmap.ColorFilterTransformation
import app.bitmap.DrawableMaskTransformation
import app.bitmap.FlipTransformation
import app.bitmap.RoundedBorderTransformation
import app.bitmap.RoundedCornerTransform
import app.bitmap.RoundedCornersTransformation

import app.DimensionUtil
import app.image3.asPictureDrawable
import app.image3.isGifPath
import app.image3.isSvgPath
import app.image3.isWebpPath

import app.progress.ImageDownloadProgressDispatcher
import app.progress.ProgressCallback

import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.integration.webp.decoder.WebpDrawable
import com.bumptech.glide.integration.webp.decoder.WebpDrawableTransformation
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.Transformation
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CenterInside
import com.bumptech.glide.load.resource.bitmap.FitCenter
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.ImageViewTarget
import com.bumptech.glide.request.target.Target

import com.torbedor.read.welriria.imageloader.config.ImageLoaderConfig
import com.torbedor.read.welriria.imageloader.config.PvRequestOptionsConfig.PvRequestConfig
import com.torbedor.read.welriria.imageloader.config.PvRequestOptionsConfig.PvRequestConfig.PvDiskCache
import com.torbedor.read.welriria.imageloader.config.PvRequestOptionsConfig.PvRequestConfig.PvLoadPriority
import com.torbedor.read.welriria.imageloader.config.PvRequestOptionsConfig.PvRequestConfig.PvLoadType

/**
 * Glide 图片加载器
 */
object ImageLoader {
    /**
     * Built only on first access, through createMainHandler.
     */
    private val mainHandler: Lazy<Handler> = lazy {
        createMainHandler()
    }

    /**
     * Activity.isDestroyed exists from API 17 on, which is why load is marked as requiring
     * JELLY_BEAN_MR1.
     */
    private fun isActivityDestroyed(activity: Activity): Boolean {
        return activity.isDestroyed
    }

    /**
     * Walks down baseContext until it reaches an Application or Activity, or a context that is no
     * longer a ContextWrapper. For example, a ContextThemeWrapper around an Activity returns the
     * Activity. A null input fails the ContextWrapper check at once and comes back as null.
     */
    private fun unwrapContext(context: Context?): Context? {
        var context = context
        while (context !is Application
            && context !is Activity
            && context !is FragmentActivity
            && context is ContextWrapper
        ) {
            context = context.baseContext
        }
        return context
    }

    /**
     * Bound to the main looper, so anything posted through it runs on the UI thread.
     */
    private fun createMainHandler(): Handler {
        return Handler(Looper.getMainLooper())
    }

    /**
     * Result listener for general drawable requests. updateTarget is handed straight back to Glide
     * from onResourceReady, and context is the caller's context before unwrapping.
     */
    class DrawableLoadListener(
        private val listener: DrawableCallback?,
        private val loadModel: Any?,
        private val config: PvRequestConfig,
        private val context: Context?, private val updateTarget: Boolean
    ) :
        RequestListener<Drawable> {
        override fun onResourceReady(
            resource: Drawable,
            model: Any,
            target: Target<Drawable>?,
            dataSource: DataSource,
            isFirstResource: Boolean
        ): Boolean {
            // Only one branch runs per resource. Both animated types take their loop count from
            // config.loopCount.
            if (resource is WebpDrawable) {
                //WebpDrawable 设置循环次数
                resource.setLoopCount(config.loopCount)
            } else if (resource is GifDrawable) {
                //GifDrawable 设置循环次数
                resource.setLoopCount(config.loopCount)
            } else if (resource is PictureDrawable) {
                //svg 图片
                val imageView = (target as ImageViewTarget<*>?)!!.view as ImageView
            } else if (resource is BitmapDrawable && context != null && config.screenDensity) {
                //获取当前手机的密度dpi
                val displayMetrics = context.getResources().getDisplayMetrics()
                // This runs only when a context was supplied and config.screenDensity is set. It
                // stamps the decoded bitmap with the device's densityDpi.
                resource.bitmap.density = displayMetrics.densityDpi
            }
            // The caller's callback runs before the progress registration is dropped.
            if (listener != null) {
                listener.onSuccess(resource)
            }
            // The progress callback was registered under this same string in the build function. A
            // non-string model never has one, so nothing is removed for it.
            if (loadModel is String) {
                ImageDownloadProgressDispatcher.unregister(loadModel)
            }
            // The return value decides whether Glide puts the resource into the target itself:
            // true means it does not. load passes false, so the view is still filled. Failure
            // always returns false so the error drawable is still shown.
            return updateTarget
        }

        override fun onLoadFailed(
            e: GlideException?,
            model: Any?,
            target: Target<Drawable>,
            isFirstResource: Boolean
        ): Boolean {
            if (listener != null) {
                // A missing exception is passed on as an empty message rather than as null.
                listener.onFail(e?.message ?: "")
            }
            if (loadModel is String) {
                ImageDownloadProgressDispatcher.unregister(loadModel)
            }
            return false
        }
    }

    /**
     * GIF counterpart of DrawableLoadListener. Glide always fills the target itself because both
     * methods return false.
     */
    class GifLoadListener(
        private val listener: DrawableCallback?,
        private val loadModel: Any?, private val config: PvRequestConfig
    ) :
        RequestListener<GifDrawable> {
        /**
         * The loop count is applied before the callback sees the drawable, so the callback gets an
         * already configured GifDrawable.
         */
        override fun onResourceReady(
            resource: GifDrawable,
            model: Any,
            target: Target<GifDrawable>?,
            dataSource: DataSource,
            isFirstResource: Boolean
        ): Boolean {
            //GifDrawable 设置循环次数
            resource.setLoopCount(config.loopCount)
            if (listener != null) {
                listener.onSuccess(resource)
            }
            // This clears the progress entry that buildGifRequest registered under the string
            // model.
            if (loadModel is String) {
                ImageDownloadProgressDispatcher.unregister(loadModel)
            }
            return false
        }

        override fun onLoadFailed(
            e: GlideException?,
            model: Any?,
            target: Target<GifDrawable>,
            isFirstResource: Boolean
        ): Boolean {
            if (listener != null) {
                listener.onFail(e?.message ?: "")
            }
            if (loadModel is String) {
                ImageDownloadProgressDispatcher.unregister(loadModel)
            }
            return false
        }
    }

    /**
     * Result listener for SVG picture requests. It holds no config, and both outcomes leave target
     * handling to Glide.
     */
    class PictureLoadListener(private val listener: DrawableCallback?, private val loadModel: Any?) :
        RequestListener<PictureDrawable> {
        override fun onResourceReady(
            resource: PictureDrawable,
            model: Any,
            target: Target<PictureDrawable>?,
            dataSource: DataSource,
            isFirstResource: Boolean
        ): Boolean {
            val imageView = (target as ImageViewTarget<*>?)!!.view as ImageView
            // Success is reported first, and then the progress registration for a string model is
            // dropped.
            if (listener != null) {
                listener.onSuccess(resource)
            }
            if (loadModel is String) {
                ImageDownloadProgressDispatcher.unregister(loadModel)
            }
            return false
        }

        override fun onLoadFailed(
            e: GlideException?,
            model: Any?,
            target: Target<PictureDrawable>,
            isFirstResource: Boolean
        ): Boolean {
            // Failure is reported the same way as in the other two listeners.
            if (listener != null) {
                listener.onFail(e?.message ?: "")
            }
            if (loadModel is String) {
                ImageDownloadProgressDispatcher.unregister(loadModel)
            }
            return false
        }
    }

    /**
     * Returns null when no context can be found or the activity is destroyed; only the destroyed
     * case notifies the listener. The result carries the listener and format but no
     * RequestOptions, which the caller applies afterwards.
     */
    private fun buildDrawableRequest(
        context: Context?, model: Any?,
        config: PvRequestConfig, listener: DrawableCallback?, progressListener: ProgressCallback?,
        updateTarget: Boolean
    ): RequestBuilder<Drawable>? {
        var realContext = unwrapContext(context)
        if (realContext == null) {
            // A null result from unwrapping, such as a null input, falls back to the context held
            // in the global ImageLoaderConfig.
            realContext = ImageLoaderConfig.config.context
        }
        if (realContext != null && realContext is Activity && isActivityDestroyed(realContext)) {
            if (listener != null) {
                listener.onFail("image load error : activity destroyed")
            }
            return null
        }
        var requestBuilder: RequestBuilder<Drawable>? = null
        if (realContext != null) {
            // The plain request is made first. When a thumbnail URL is present it is replaced by
            // an equivalent request that also loads the thumbnail URL as a thumbnail request of
            // the same drawable type.
            requestBuilder = Glide.with(realContext).asDrawable().load(model)
            if (config.thumbnailUrl.length > 0) {
                requestBuilder = Glide.with(realContext).asDrawable().load(model)
                    .thumbnail(Glide.with(realContext).asDrawable().load(config.thumbnailUrl))
            }
        }
        if (requestBuilder != null) {
            if (model is String && progressListener != null) {
                // Registration happens only once a builder exists, so an early null return leaves
                // nothing registered. The listener attached below removes this entry when the load
                // finishes.
                ImageDownloadProgressDispatcher.register(model, progressListener)
            }
            if (config.decodeFormat != null) {
                // PREFER_RGB_565 is kept as it is; every other non-null value, DEFAULT included,
                // becomes PREFER_ARGB_8888.
                requestBuilder.format(
                    if (config.decodeFormat === DecodeFormat.PREFER_RGB_565)
                        DecodeFormat.PREFER_RGB_565
                    else
                        DecodeFormat.PREFER_ARGB_8888
                )
            }
            // the listener receives the context as passed in, not the unwrapped one
            requestBuilder.addListener(
                FailureTrackingListener(
                    DrawableLoadListener(
                        listener, model, config, context, updateTarget
                    )
                )
            )
        }
        return requestBuilder
    }

    /**
     * Same flow as buildDrawableRequest, but the builder is typed as GifDrawable through asGif, so
     * non-GIF data cannot decode through it.
     */
    private fun buildGifRequest(
        context: Context?, model: Any?,
        config: PvRequestConfig, listener: DrawableCallback?,
        progressListener: ProgressCallback?
    ): RequestBuilder<GifDrawable>? {
        var context = context
        context = unwrapContext(context)
        if (context == null) {
            context = ImageLoaderConfig.config.context
        }
        // A destroyed activity is reported through the callback and yields null, so load starts
        // nothing for it.
        if (context != null && context is Activity && isActivityDestroyed(context)) {
            if (listener != null) {
                listener.onFail("image load error : activity destroyed")
            }
            return null
        }
        var requestBuilder: RequestBuilder<GifDrawable>? = null
        if (context != null) {
            requestBuilder = Glide.with(context).asGif().load(model)
            // The thumbnail is also requested with asGif, so it must be GIF data as well.
            if (config.thumbnailUrl.length > 0) {
                requestBuilder =
                    Glide.with(context).asGif().load(model)
                        .thumbnail(Glide.with(context).asGif().load(config.thumbnailUrl))
            }
        }
        if (requestBuilder != null) {
            if (model is String && progressListener != null) {
                ImageDownloadProgressDispatcher.register(model, progressListener)
            }
            if (config.decodeFormat != null) {
                requestBuilder.format(
                    if (config.decodeFormat === DecodeFormat.PREFER_RGB_565)
                        DecodeFormat.PREFER_RGB_565
                    else
                        DecodeFormat.PREFER_ARGB_8888
                )
            }
            // Unlike the drawable builder, GifLoadListener takes no context or updateTarget.
            requestBuilder.addListener(
                FailureTrackingListener(
                    GifLoadListener(listener, model, config)
                )
            )
        }
        return requestBuilder
    }

    /**
     * Starts a load with no view, so the image is fetched into Glide's caches ahead of use. The
     * caller's listener is the only result handler, and no progress callback is registered.
     */
    fun preload(
        context: Context, url: String, config: PvRequestConfig,
        listener: RequestListener<Drawable>?
    ) {
        // The unwrapped context is used only for the destroyed-activity check; the request itself
        // is built from the context as passed in.
        val realContext: Context? = unwrapContext(context)
        if (realContext is Activity && isActivityDestroyed(realContext)) {
            return
        }
        val requestBuilder: RequestBuilder<Drawable> =
            Glide.with(context).asDrawable().load(url)
        // view is null, so a RESOURCE scale type yields no fit transformation here.
        requestBuilder.apply(buildRequestOptions(null, context, url, config))
        if (listener != null) {
            // listener, unlike addListener, replaces any listeners already on the builder rather
            // than adding one.
            requestBuilder.listener(FailureTrackingListener(listener))
        }
        if (config.decodeFormat != null) {
            requestBuilder.format(
                if (config.decodeFormat === DecodeFormat.PREFER_RGB_565)
                    DecodeFormat.PREFER_RGB_565
                else
                    DecodeFormat.PREFER_ARGB_8888
            )
        }
        // Both sizes must be positive to preload at a fixed size. For example, 0x300 falls through
        // to the no-argument preload, which loads at the original size.
        if (config.overrideWidth > 0 && config.overrideHeight > 0) {
            requestBuilder.preload(config.overrideWidth, config.overrideHeight)
        } else {
            requestBuilder.preload()
        }
    }

    /**
     * Turns the config into one RequestOptions. Each setter returns a new value, which is why
     * every result is reassigned. Transformations are collected in a fixed order (fit, blur,
     * grayScale flag, circle crop, rounded corners, mask, custom single, custom list) and applied
     * together as one MultiTransformation.
     */
    private fun buildRequestOptions(view: View?, context: Context?, url: Any, config: PvRequestConfig): RequestOptions {
        var requestOptions = RequestOptions()
        // A placeholder drawable wins over a resource id; an id of 0 means none. The error image
        // follows the same rule.
        if (config.placeHolderDrawable != null) {
            requestOptions = requestOptions.placeholder(config.placeHolderDrawable)
        } else if (config.placeHolderResId != 0) {
            requestOptions = requestOptions.placeholder(config.placeHolderResId)
        }
        if (config.errorDrawable != null) {
            requestOptions = requestOptions.error(config.errorDrawable)
        } else if (config.errorResId != 0) {
            requestOptions = requestOptions.error(config.errorResId)
        }
        // Both sizes must be non-zero. Example: 200x0 sets no override, so the target view's size
        // decides.
        if (config.overrideWidth != 0 && config.overrideHeight != 0) {
            requestOptions = requestOptions.override(config.overrideWidth, config.overrideHeight)
        }

        // A signature becomes part of the cache key, so changing it makes Glide ignore images
        // cached under the old one.
        val signature = config.signature
        if (signature != null) {
            requestOptions = requestOptions.signature(signature)
        }

        requestOptions = requestOptions.priority(when(config.priority) {
            PvLoadPriority.LOW -> Priority.LOW
            PvLoadPriority.NORMAL -> Priority.NORMAL
            PvLoadPriority.HIGH -> Priority.HIGH
            PvLoadPriority.IMMEDIATE -> Priority.IMMEDIATE
        })

        if (config.dontAnim){
            requestOptions = requestOptions.dontAnimate()
        }
        // Cache-only mode applies only while offline. In that case the disk strategy and
        // skipMemoryCache settings below are not applied.
        if (config.onlyCache && !DimensionUtil.isNetworkConnected()) {
            requestOptions = requestOptions.onlyRetrieveFromCache(true)
        } else {
            requestOptions = requestOptions.diskCacheStrategy(when(config.diskCacheStrategy) {
                PvDiskCache.ALL -> DiskCacheStrategy.ALL
                PvDiskCache.RESOURCE -> DiskCacheStrategy.RESOURCE
                PvDiskCache.NONE -> DiskCacheStrategy.NONE
                PvDiskCache.AUTOMATIC -> DiskCacheStrategy.AUTOMATIC
                PvDiskCache.DATA -> DiskCacheStrategy.DATA
            })
            requestOptions = requestOptions.skipMemoryCache(config.skipMemoryCache)
        }
        val transformationList: MutableList<Transformation<Bitmap>> = ArrayList()
        var bitmapTransformation: BitmapTransformation? = null
        // RESOURCE copies the ImageView's own scale type. With a null view, a non-ImageView view,
        // or CENTER and MATRIX, no fit transformation is chosen.
        when (config.scaleType) {
            PvRequestConfig.ScaleType.RESOURCE ->
                if (view != null && view is ImageView) {
                    when (view.scaleType) {
                        ImageView.ScaleType.CENTER_CROP -> bitmapTransformation = CenterCrop()
                        ImageView.ScaleType.CENTER_INSIDE -> bitmapTransformation = CenterInside()
                        ImageView.ScaleType.FIT_CENTER, ImageView.ScaleType.FIT_START, ImageView.ScaleType.FIT_END -> bitmapTransformation = FitCenter()
                        ImageView.ScaleType.FIT_XY -> bitmapTransformation = CenterInside()
                        ImageView.ScaleType.CENTER, ImageView.ScaleType.MATRIX -> {}
                        else -> bitmapTransformation = CenterCrop()
                    }
                }
            PvRequestConfig.ScaleType.CENTER_CROP -> bitmapTransformation = CenterCrop()
            PvRequestConfig.ScaleType.FIT_CENTER -> bitmapTransformation = FitCenter()
            PvRequestConfig.ScaleType.CENTER_INSIDE -> bitmapTransformation = CenterInside()
        }
        // WebpDrawable is its own resource type, so the fit transformation is also registered for
        // it through WebpDrawableTransformation. optionalTransform skips it for any other resource
        // type.
        if ((config.loadType === PvLoadType.WEP || url.isWebpPath()) && bitmapTransformation != null) {
            requestOptions = requestOptions.optionalTransform(
                WebpDrawable::class.java,
                WebpDrawableTransformation(
                    bitmapTransformation
                )
            )
        }
        if (bitmapTransformation != null) {
            transformationList.add(bitmapTransformation)
        }
        // Blur needs a context, so a null context drops it silently.
        if (config.blur && context != null) {
            transformationList.add(BlurTransformation(context, config.blurRadius))
        }
        if (config.grayScale) {
            transformationList.add(FlipTransformation())
        }
        if (config.circleCrop) {
            // A border width of 0 or less gives a plain circle crop. A positive width with a
            // positive padding width uses the padded variant, and otherwise a border only.
            if (config.borderWidth <= 0) {
                transformationList.add(CircleCropTransformation())
            } else {
                if (config.paddingWidth > 0) {
                    transformationList.add(
                        CircleBorderTransformation2(
                            config.borderWidth.toFloat(), config.borderColor, config.paddingWidth.toFloat(),
                            config.paddingColor
                        )
                    )
                } else {
                    transformationList.add(
                        CircleBorderTransformation(
                            config.borderWidth.toFloat(), config.borderColor
                        )
                    )
                }
            }
        }
        if (config.roundedCorners) {
            // Any positive per-corner radius takes precedence, and roundRadius and the border are
            // then ignored. For example, topLeft 8 with the other corners 0 gives corners of 8, 0,
            // 0, 0.
            if (config.topLeftRadius > 0 || config.topRightRadius > 0 || config.bottomLeftRadius > 0 || config.bottomRightRadius > 0) {
                transformationList.add(
                    RoundedCornersTransformation(
                        config.topLeftRadius.toFloat(),
                        config.topRightRadius.toFloat(),
                        config.bottomLeftRadius.toFloat(),
                        config.bottomRightRadius.toFloat()
                    )
                )
            } else if (config.roundRadius > 0) {
                if (config.borderWidth > 0) {
                    transformationList.add(
                        RoundedBorderTransformation(
                            config.roundRadius.toFloat(),
                            config.borderWidth.toFloat(), config.borderColor
                        )
                    )
                } else {
                    transformationList.add(
                        RoundedCornerTransform(
                            config.roundRadius.toFloat()
                        )
                    )
                }
            }
        }
        if (config.coverMask) {
            // A non-zero mask color wins over a mask drawable. With color 0 and no drawable,
            // coverMask adds nothing.
            if (config.maskColor != 0) {
                transformationList.add(ColorFilterTransformation(config.maskColor))
            } else if (config.maskDrawable != null) {
                transformationList.add(
                    DrawableMaskTransformation(
                        config.maskDrawable, config.maskPorterDuffMode
                    )
                )
            }
        }
        // Custom transformations are appended after all the built-in ones, so they run on the
        // already shaped bitmap.
        val transformation = config.transform
        if (transformation != null) {
            transformationList.add(transformation)
        }
        val transformations = config.multiTransformation
        if (transformations != null && !transformations.isEmpty()) {
            transformationList.addAll((transformations))
        }

        // An empty list leaves the options without any transform call, so Glide's own defaults
        // stand.
        if (!transformationList.isEmpty()) {
            requestOptions = requestOptions.transform(MultiTransformation(transformationList))
        }
        return requestOptions
    }

    /**
     * SVG version of the build functions; it relies on the asPictureDrawable extension for the
     * picture request type.
     */
    private fun buildPictureRequest(
        context: Context?, model: Any?,
        config: PvRequestConfig,
        listener: DrawableCallback?, progressListener: ProgressCallback?
    ): RequestBuilder<PictureDrawable>? {
        var context = context
        context = unwrapContext(context)
        if (context == null) {
            context = ImageLoaderConfig.config.context
        }
        if (context != null && context is Activity && isActivityDestroyed(context)) {
            if (listener != null) {
                listener.onFail("image load error : activity destroyed")
            }
            return null
        }
        var requestBuilder: RequestBuilder<PictureDrawable>? = null
        if (context != null) {
            requestBuilder =
                Glide.with(context).asPictureDrawable().load(model)
            // The thumbnail URL is also loaded as a picture drawable.
            if (config.thumbnailUrl.length > 0) {
                requestBuilder =
                    Glide.with(context).asPictureDrawable().load(model)
                        .thumbnail(
                            Glide.with(context).asPictureDrawable().load(config.thumbnailUrl)
                        )
            }
        }
        if (requestBuilder != null) {
            if (model is String && progressListener != null) {
                ImageDownloadProgressDispatcher.register(model, progressListener)
            }
            if (config.decodeFormat != null) {
                requestBuilder.format(
                    if (config.decodeFormat === DecodeFormat.PREFER_RGB_565)
                        DecodeFormat.PREFER_RGB_565
                    else
                        DecodeFormat.PREFER_ARGB_8888
                )
            }
            // PictureLoadListener gets neither config nor context, so no loop count or density
            // handling applies.
            requestBuilder.addListener(
                FailureTrackingListener(
                    PictureLoadListener(listener, model)
                )
            )
        }
        return requestBuilder
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    fun load(
        view: View?, model: Any?, listener: DrawableCallback?,
        progressListener: ProgressCallback?, config: PvRequestConfig
    ) {
        // A null view or model ends the call before any request is built, and the callback is told
        // of the failure.
        if (view == null || model == null) {
            if (listener != null) {
                listener.onFail("image load error : context is null")
            }
            return
        }
        // The GIF check comes first. For example, a path that isGifPath accepts goes to the GIF
        // request even when loadType is SVG.
        if ((model.isGifPath() || config.loadType === PvLoadType.GIF)) {
            val gifRequestBuilder: RequestBuilder<GifDrawable>? =
                buildGifRequest(view.context, model, config, listener, progressListener)
            if (view is ImageView && gifRequestBuilder != null) {
                // The built builder is cloned before the options are applied, and the load starts
                // only when the view is an ImageView.
                gifRequestBuilder.clone().apply(buildRequestOptions(view, view.context, model, config))
                    .into(view)
            }
            return
        }
        // SVG is chosen by path or by load type, and only when the GIF check did not match.
        if ((model.isSvgPath() || config.loadType === PvLoadType.SVG)) {
            val pictureRequestBuilder: RequestBuilder<PictureDrawable>? =
                buildPictureRequest(view.context, model, config, listener, progressListener)
            if (view is ImageView && pictureRequestBuilder != null) {
                pictureRequestBuilder.clone().apply(buildRequestOptions(view, view.context, model, config))
                    .into(view)
            }
            return
        }
        val drawableRequestBuilder: RequestBuilder<Drawable>? =
            buildDrawableRequest(view.context, model, config, listener, progressListener, false)
        if (view is ImageView && drawableRequestBuilder != null) {
            // Options are built with the view, so a RESOURCE scale type can read the ImageView's
            // own scale type.
            drawableRequestBuilder.clone().apply(buildRequestOptions(view, view.context, model, config))
                .into(view)
        }
        return
    }
}
