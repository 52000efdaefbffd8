/*
 * Static image-loading entry points that pass each request to a new ImageRequestFactory. load
 * targets a view, with placeholder and error drawables, size overrides and callbacks. loadUrl
 * takes a context, a URL string, a request config, a Glide listener and a bitmap transformation.
 * JvmOverloads lets Java callers omit the trailing defaulted parameters.
 */
package imageload

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.View
import androidx.annotation.DrawableRes
import app.image2.DrawableCallback
import app.image3.ifBothNotNull
import app.imageloader.ImageRequestFactory
import app.progress.ProgressCallback
import com.bumptech.glide.load.Transformation
import com.bumptech.glide.request.RequestListener
import com.torbedor.read.welriria.imageloader.config.PvRequestOptionsConfig.PvRequestConfig
import kotlin.jvm.JvmOverloads
import kotlin.jvm.JvmStatic

object ImageLoader {
    /**
     * @param view             承载图片的view
     * @param model            要加载的数据，如URL等
     * @param placeHolderResId 占位图资源Id
     * @param errorResId       加载失败的占位图资源Id
     * @param overrideWidth    加载宽度
     * @param overrideHeight   加载高度
     * @param listener         回调接口
     * @param progressListener 进度回调
     */
    @JvmStatic
    @JvmOverloads
    fun load(
        view: View?, model: Any?,
        @DrawableRes placeHolderResId: Int = 0,
        @DrawableRes errorResId: Int = 0,
        overrideWidth: Int = 0, overrideHeight: Int = 0,
        listener: DrawableCallback? = null,
        progressListener: ProgressCallback? = null
    ) {
        // A new factory is built on every call, so loads share no factory instance; zeros for the
        // placeholder, error and size arguments are passed through unchanged, and loadInto decides
        // what zero means.
        ImageRequestFactory().apply {
            this.loadInto(
                view,
                model,
                placeHolderResId,
                errorResId,
                overrideWidth,
                overrideHeight,
                listener,
                progressListener
            )
        }
    }

    /**
     *
     * @param url           数据格式是url
     * @param config        请求配置
     * @param transformation 设置过程或结果转换函数
     */
    @JvmStatic
    @JvmOverloads
    fun loadUrl(
        context: Context?,
        url: String?, config: PvRequestConfig?,
        listener: RequestListener<Drawable>? = null,
        transformation: Transformation<Bitmap>? = null
    ) {
        // ifBothNotNull gets context and url and hands them to the lambda as ctx and imgUrl;
        // config, listener and transformation are forwarded as given, nulls included.
        ifBothNotNull(context, url) { ctx, imgUrl ->
             ImageRequestFactory().apply {
                this.loadUrl(
                    ctx,
                    imgUrl,
                    config,
                    listener,
                    transformation
                )
            }
        }
    }
}
