/*
 * Wraps an optional Glide RequestListener and passes every callback through, returning the
 * delegate's result, or false when there is no delegate. On failure it also builds a log text with
 * the image type, the error message and a coarse failure kind, and sends it to two reporters. It
 * reports only the first failure seen by this listener, and only for models whose text starts with
 * http.
 */
package app.image2

import app.image3.ImageFailureMonitor
import app.image3.PvStatsCallbackProvider
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import image.format.ImageFormats
import java.util.concurrent.atomic.AtomicInteger

class FailureTrackingListener<R : Any>(private val delegate: RequestListener<R>?) :
    RequestListener<R> {
    
    /**
     * Counts failures across every request this instance serves; getAndIncrement lets only the
     * first one report, even under concurrent callbacks.
     */
    private val failureCount = AtomicInteger(0)
    
    override fun onLoadFailed(
        e: GlideException?,
        model: Any?,
        target: Target<R>,
        isFirstResource: Boolean
    ): Boolean {
        // The delegate is called first, and its answer is returned unchanged whatever the
        // reporting below does.
        val result = delegate?.onLoadFailed(e, model, target, isFirstResource) ?: false
        
        // Only the first failure of a remote image is reported
        if (failureCount.getAndIncrement() == 0 && model != null && model.toString()
                .orEmpty().startsWith("http")
        ) {
            val format = ImageFormats.extractImageType(model.toString())
            val errMsg = describeFailure(e)
            val failureLog = "pic_request_fail_p_ type= $format ## error:${e?.localizedMessage}" + "\r\n" +
                    "model:$model" + "\r\n" +
                    "exceptionType = $errMsg \r\n" +
                    "isFirstResource = $isFirstResource"
            PvStatsCallbackProvider.instance.report(failureLog)
            ImageFailureMonitor.instance.report(failureLog)
        }
        
        return result
    }
    
    override fun onResourceReady(
        resource: R,
        model: Any,
        target: Target<R>?,
        dataSource: DataSource,
        isFirstResource: Boolean
    ): Boolean {
        return delegate?.onResourceReady(resource, model, target, dataSource, isFirstResource)
            ?: false
    }
    
    private fun describeFailure(e: GlideException?): String {
        val errMsgList = mutableListOf<String>()
        
        // Walks the first GlideException cause chain until a known failure kind is found
        fun classifyFailure(ge: GlideException?) {
            // Returns once a kind is recorded, so the outermost matching message wins and deeper
            // causes add nothing.
            if (errMsgList.isNotEmpty()) return
            if (ge?.message?.startsWith("Failed DecodePath") == true) {
                errMsgList.add("解码")
                PvStatsCallbackProvider.instance.report()
            } else if (ge?.message?.startsWith("Fetch failed") == true) {
                errMsgList.add("网络")
                PvStatsCallbackProvider.instance.report()
            } else if (ge?.message?.startsWith("Fetching data failed") == true) {
                errMsgList.add("网络")
                PvStatsCallbackProvider.instance.report()
            }
            ge?.causes?.firstOrNull { it is GlideException }?.let { classifyFailure(it as GlideException) }
        }
        
        classifyFailure(e)
        
        // When no message in the chain matches, including when the exception is null, the generic
        // label is returned.
        return errMsgList.getOrNull(0) ?: "其他"
    }
}
