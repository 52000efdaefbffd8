/*
 * Runs requests set up by a builder lambda, either returning the response or writing it to a file
 * with optional resume and a progress callback.
 */
package app.net.http

import com.torbedor.read.welriria.net.api.PvHttpException
import java.io.File

interface HttpFetcher {
    @Throws(PvHttpException::class)
    suspend fun fetch(block: HttpRequestBuilder.() -> Unit): HttpResponse

    @Throws(PvHttpException::class)
    suspend fun download(
        destination: File, resume: Boolean, onProgress: ((Long, Long) -> Unit)?,
        block: HttpRequestBuilder.() -> Unit
    ): File
}
