package image

import android.view.View

/**
 * builder configures the request for this view; key may be null.
 */
interface ImageFetcher {

    /**
     * 加载图片
     * @param view 加载图片的view
     * @param key 图片加载的key
     * @param builder 图片请求的构建器， 进行占位图，错误图等图片请求参数进行设置
     */
    fun fetch(view: View, key: Any?, builder: ImageRequestBuilder.() -> Unit)
}
