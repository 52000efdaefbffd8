/*
 * Declares how ad media sources are turned into a Uri, Bitmap or String. Suspend variants return a
 * Result, and callback variants report through ResultCallback on the main thread. Each call is
 * keyed by a holder object, which release takes.
 */
package app.media.resolver

import ad.render.params.AdError2
import ad.render.params.UrlMediaSource
import android.graphics.Bitmap
import android.net.Uri
import androidx.annotation.MainThread
import io.bidmachine.rendering.model.MediaSource

interface MediaSourceResolver {

    /**
     * Resolves [mediaSource] to a [Uri].
     */
    suspend fun resolveUri(mediaSource: UrlMediaSource, mediaSourceHolder: Any): Result<Uri?>

    /**
     * Like resolveUri, but takes a MediaSource instead of a UrlMediaSource.
     */
    suspend fun resolveMediaUri(mediaSource: MediaSource, mediaSourceHolder: Any): Result<Uri?>

    /**
     * Releases what is held for [mediaSourceHolder].
     */
    fun release(mediaSourceHolder: Any)

    fun loadUri(mediaSource: MediaSource, mediaSourceHolder: Any, resultCallback: ResultCallback<Uri?>)
    fun loadBitmap(mediaSource: MediaSource, mediaSourceHolder: Any, resultCallback: ResultCallback<Bitmap?>)
    fun loadString(mediaSource: MediaSource, mediaSourceHolder: Any, resultCallback: ResultCallback<String?>)
    
    interface ResultCallback<SuccessType> {
        @MainThread
        fun onSuccess(result: SuccessType)

        @MainThread
        fun onError(error: AdError2)
    }
}
