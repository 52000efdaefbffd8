/*
 * Forwards this view, key and builder to the router-provided ImageFetcher; a missing or mistyped
 * provider throws NullPointerException.
 */
package image

import android.view.View
import com.torbedor.read.welriria.router.api.PvRouter

fun View.fetch(key: Any?, builder: (ImageRequestBuilder.() -> Unit) = {}) =
    ((PvRouter.getInstance().getProvider("/main/image/fetcher") as? ImageFetcher)
        ?: throw NullPointerException("通过路由【/main/image/fetcher】获取IImageFetcher失败"))
        .fetch(this, key, builder)
