/*
 * Suspending upload-progress callback; contentLength may be null when the total is unknown.
 */
package app.upload2

interface UploadProgressListener {
    suspend fun reportProgress(bytesSentTotal: Long, contentLength: Long?)
}
