/*
 * Collects image-load settings through chained setters and turns them into a Glide request only
 * when into or awaitBitmap runs. The setters just store values in fields, and nothing reaches
 * Glide before one of those two calls. Each call builds a request from the model, adds an optional
 * thumbnail request and passes it through applyOptions. applyOptions turns the stored placeholder,
 * error, size, shape, border and tint settings into RequestOptions with one MultiTransformation,
 * and wraps any ImageListener in ListenerAdapter. into picks a target by view type, while
 * awaitBitmap returns the decoded Bitmap and needs a context from preload or an earlier into.
 */
package app.image

import android.content.Context
import android.graphics.Bitmap
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import app.bitmap.BlurTransformation
import app.bitmap.CenterCropTransformation
import app.bitmap.CircleBorderTransformation
import app.bitmap.CircleCropTransformation
import app.bitmap.ColorFilterTransformation
import app.bitmap.DrawableMaskTransformation
import app.bitmap.FlipTransformation
import app.bitmap.RoundedBorderTransformation
import app.bitmap.RoundedCornersTransformation
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.Transformation
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.target.DrawableImageViewTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import com.torbedor.read.welriria.image.api.PvImageSource
import com.torbedor.read.welriria.router.annotation.Module
import com.torbedor.read.welriria.router.annotation.Route
import com.torbedor.read.welriria.router.api.PvIProvider
import image.ImageListener
import image.ImageTarget

@Route(path = "/main/image/builder")
@Module("image")
class ImageRequestBuilder : image.ImageRequestBuilder, PvIProvider {
    /**
     * Set by preload or by the first into; awaitBitmap returns null while it is still null.
     */
    private var context: Context? = null
    private var model: Any? = null
    private var thumbnailModel: Any? = null

    private var placeholderResId: Int = 0
    private var placeholderDrawable: Drawable? = null
    private var errorResId: Int = 0
    private var errorDrawable: Drawable? = null

    private var overrideWidth: Int = 0
    private var overrideHeight: Int = 0

    /**
     * Exact width and height for a center-crop transformation, kept apart from overrideWidth and
     * overrideHeight, which only set Glide's target size.
     */
    private var overrideSize: Pair<Int, Int>? = null
    private var useCircleCrop: Boolean = false
    private var grayscale: Boolean = false
    private var blurRadius: Float = 0f
    private var tintResId: Int = 0
    private var tintDrawable: Drawable? = null
    private var tintMode: PorterDuff.Mode? = null

    /**
     * Per-corner radii in pixels; any positive value selects rounded corners, unless circle crop
     * is on.
     */
    private var topLeftRadius = 0
    private var topRightRadius = 0
    private var bottomLeftRadius = 0
    private var bottomRightRadius = 0

    private var borderWidth = 0f
    private var borderColor = 0

    private var listener: ImageListener? = null
    private var bitmapConfig: Bitmap.Config = Bitmap.Config.ARGB_8888

    /**
     * A positive id clears errorDrawable so applyOptions uses the id; with zero or a negative id
     * any stored drawable is kept and the id itself sets nothing.
     */
    override fun error(@DrawableRes errorResId: Int): ImageRequestBuilder {
        this.errorResId = errorResId
        if (errorResId > 0) {
            errorDrawable = null
        }
        return this
    }

    /**
     * An ImageView that also implements ImageTarget gets its callbacks forwarded, a plain
     * ImageView just shows the drawable, and any other view receives it as its background.
     */
    fun View.toTarget(): Target<Drawable> {
        return when (this) {
            is ImageView -> {
                if (this is ImageTarget) {
                    CallbackImageViewTarget(this, this)
                } else {
                    DrawableImageViewTarget(this)
                }
            }

            else -> {
                ViewBackgroundTarget(this)
            }
        }
    }

    override fun load(data: Any?): ImageRequestBuilder {
        this.model = data
        return this
    }

    override fun addListener(listener: ImageListener) {
        this.listener = listener
    }

    /**
     * Same rule as error: a positive id replaces any stored placeholder drawable.
     */
    override fun placeholder(@DrawableRes placeholderResId: Int): ImageRequestBuilder {
        this.placeholderResId = placeholderResId
        if (placeholderResId > 0) {
            placeholderDrawable = null
        }
        return this
    }

    override fun size(width: Int, height: Int): ImageRequestBuilder {
        overrideSize = width to height
        return this
    }

    /**
     * applyOptions passes these on only when both are positive, so override(300, 0) leaves Glide's
     * size unset.
     */
    override fun override(width: Int, height: Int): ImageRequestBuilder {
        overrideWidth = width
        overrideHeight = height
        return this
    }

    fun into(view: View) {
        // Stored so a later awaitBitmap on this builder can reuse the view's context.
        val context = this.context ?: view.context
        this.context = context

        val data = this.model
        // The when subject is Drawable::class, so the asDrawable branch is taken; because the
        // following steps are null-safe, a null request would quietly skip the load.
        val request = (when (Drawable::class) {
            Bitmap::class -> Glide.with(context).asBitmap()
            Drawable::class -> Glide.with(context).asDrawable()
            else -> null
        } as? RequestBuilder<Drawable>)?.load(data)

        val thumbnailData = this.thumbnailModel
        // A thumbnail request is attached only when a thumbnail model was given; it goes through
        // the same when and cast as the main request.
        if (thumbnailData != null && request != null) {
            val thumbnailRequestBuilder = when (Drawable::class) {
                Bitmap::class -> Glide.with(context).asBitmap()
                Drawable::class -> Glide.with(context).asDrawable()
                else -> null
            } as? RequestBuilder<Drawable>
            request.thumbnail(thumbnailRequestBuilder?.load(thumbnailData))
        }

        val options = request?.let {
            this@ImageRequestBuilder.applyOptions(it)
        }
        // applyOptions returns the request with options applied, and into starts the load on the
        // target chosen by toTarget.
        options?.into(view.toTarget())
    }

    /**
     * Target for views that are not ImageViews, putting each drawable Glide delivers into the view
     * background.
     */
    class ViewBackgroundTarget(view: View) : CustomViewTarget<View, Drawable>(view) {
        override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
            view.background = resource
        }

        override fun onLoadFailed(errorDrawable: Drawable?) {
            view.background = errorDrawable
        }

        /**
         * On clear, the placeholder (possibly null) becomes the background, so the released
         * drawable stays off the view.
         */
        override fun onResourceCleared(placeholder: Drawable?) {
            view.background = placeholder
        }
    }

    class CallbackImageViewTarget(view: ImageView, private val callback: ImageTarget) :
        DrawableImageViewTarget(view) {
        override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
            // super runs first so the ImageView already shows the drawable when the callback
            // fires; the two other overrides keep the same order.
            super.onResourceReady(resource, transition)
            // 加载成功
            callback.onResourceReady(resource)
        }

        override fun onLoadFailed(errorDrawable: Drawable?) {
            super.onLoadFailed(errorDrawable)
            // 加载失败
            callback.onLoadFailed(errorDrawable)
        }

        override fun onLoadStarted(placeholder: Drawable?) {
            super.onLoadStarted(placeholder)
            // 开始加载
            callback.onLoadStarted(placeholder)
        }
    }

    override fun setBorder(width: Float, @ColorInt color: Int) {
        this.borderWidth = width
        this.borderColor = color
    }

    override fun preload(context: Context) {
        this.context = context
    }

    override fun setCornerRadii(
        topLeftRadius: Int,
        topRightRadius: Int,
        bottomLeftRadius: Int,
        bottomRightRadius: Int
    ) {
        this.topLeftRadius = topLeftRadius
        this.topRightRadius = topRightRadius
        this.bottomLeftRadius = bottomLeftRadius
        this.bottomRightRadius = bottomRightRadius
    }

    /**
     * Returns null without loading when no context or model is stored, so preload or an earlier
     * into has to supply the context.
     */
    override suspend fun awaitBitmap(): Bitmap? {
        val context = this.context ?: return null
        val data = this.model ?: return null

        // Here the subject is Bitmap::class, so asBitmap is chosen and the request decodes
        // straight to a Bitmap.
        val request = (when (Bitmap::class) {
            Bitmap::class -> Glide.with(context).asBitmap()
            Drawable::class -> Glide.with(context).asDrawable()
            else -> null
        } as? RequestBuilder<Bitmap>)?.load(data)

        val thumbnailData = this.thumbnailModel
        if (thumbnailData != null && request != null) {
            val thumbnailRequestBuilder = when (Bitmap::class) {
                Bitmap::class -> Glide.with(context).asBitmap()
                Drawable::class -> Glide.with(context).asDrawable()
                else -> null
            } as? RequestBuilder<Bitmap>
            request.thumbnail(thumbnailRequestBuilder?.load(thumbnailData))
        }

        val options = request?.let {
            this.applyOptions(it)
        }

        // get waits for the load to finish on the thread running this coroutine, and a failed load
        // throws from get instead of returning null.
        return options?.submit()?.get()
    }

    /**
     * Shared by into and awaitBitmap; it adds the listener to the request itself and gathers
     * everything else into one RequestOptions applied at the end.
     */
    fun <T> applyOptions(request: RequestBuilder<T>): RequestBuilder<T> {
        val options = RequestOptions()

        listener?.let {
            request.addListener(ListenerAdapter(it))
        }

        // A stored drawable wins over a resource id, and an id is used only when it is positive.
        placeholderDrawable?.let {
            options.placeholder(it)
        } ?: run {
            if (placeholderResId > 0) {
                options.placeholder(placeholderResId)
            }
        }

        errorDrawable?.let {
            options.error(it)
        } ?: run {
            if (errorResId > 0) {
                options.error(errorResId)
            }
        }

        if (overrideWidth > 0 && overrideHeight > 0) {
            options.override(overrideWidth, overrideHeight)
        }

        // MultiTransformation applies these in list order: blur, then flip, center crop, shape,
        // border and tint, so the border is drawn on the already cropped bitmap.
        val transformations = mutableListOf<Transformation<Bitmap>>()
        if (blurRadius > 0) {
            context?.let {
                transformations += BlurTransformation(it, blurRadius)
            }
        }
        if (grayscale) {
            transformations += FlipTransformation()
        }
        overrideSize?.let {
            val width = it.first
            val height = it.second
            if (width > 0 && height > 0) {
                transformations += CenterCropTransformation(width, height)
            }
        }
        if (useCircleCrop) {
            // Uses the smaller side as a square size, for example width 200 and height 120 give
            // override(120).
            options.override(overrideWidth.coerceAtMost(overrideHeight))
            transformations += CircleCropTransformation()
        } else if (topLeftRadius > 0 || topRightRadius > 0 || bottomLeftRadius > 0 || bottomRightRadius > 0) {

            transformations += RoundedCornersTransformation(
                topLeftRadius.toFloat(),
                topRightRadius.toFloat(),
                bottomLeftRadius.toFloat(),
                bottomRightRadius.toFloat()
            )
        }
        // The border follows the chosen shape: a circle border after circle crop, otherwise a
        // rounded border.
        if (borderWidth > 0) {
            if (useCircleCrop) {
                transformations += CircleBorderTransformation(
                    borderWidth,
                    borderColor
                )
            } else {
                // Only the top-left radius is passed, so corners of 8, 16, 16, 16 give a border
                // drawn with radius 8.
                transformations += RoundedBorderTransformation(
                    topLeftRadius.toFloat(),
                    borderWidth,
                    borderColor
                )
            }
        }
        // A tint drawable takes precedence over tintResId and defaults to SRC_IN when no mode is
        // set.
        if (tintDrawable != null) {
            transformations += DrawableMaskTransformation(
                tintDrawable!!,
                tintMode ?: PorterDuff.Mode.SRC_IN
            )
        } else if (tintResId != 0) {
            transformations += ColorFilterTransformation(tintResId)
        }
        // Skipped when empty, so a request without shape settings gets no transform call.
        if (transformations.isNotEmpty()) {
            options.transform(MultiTransformation(transformations))
        }

        return request.apply(options)
    }

    class ListenerAdapter<TranscodeType>(private val listener: ImageListener) :
        RequestListener<TranscodeType> {
        override fun onLoadFailed(
            e: GlideException?,
            model: Any?,
            target: Target<TranscodeType>,
            isFirstResource: Boolean
        ): Boolean {
            listener.onLoadFailed(model, isFirstResource, e)
            // Returning false lets Glide go on to update the target as usual; the listener only
            // observes.
            return false
        }

        override fun onResourceReady(
            resource: TranscodeType & Any,
            model: Any,
            target: Target<TranscodeType>?,
            dataSource: DataSource,
            isFirstResource: Boolean
        ): Boolean {
            listener.onResourceReady(model, resource, dataSource.toSource(), isFirstResource)
            return false
        }

        /**
         * MEMORY_CACHE maps to MEMORY and REMOTE to REMOTE, and every other source, such as the
         * disk caches or local data, is reported as DISK.
         */
        private fun DataSource.toSource(): PvImageSource {
            val dataSource = this
            return when (dataSource) {
                DataSource.MEMORY_CACHE -> PvImageSource.MEMORY
                DataSource.REMOTE -> PvImageSource.REMOTE
                else -> PvImageSource.DISK
            }
        }
    }
}
