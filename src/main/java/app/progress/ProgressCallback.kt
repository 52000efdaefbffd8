package app.progress

/**
 * Progress callback for per-URL loading progress.
 * Dispatched by [ImageDownloadProgressDispatcher].
 */

interface ProgressCallback {
    /**
     * @param isComplete true when the transfer finished
     * @param percentage 0..100
     * @param bytesRead cumulative bytes
     * @param totalBytes content length
     */
    fun onProgressChanged(isComplete: Boolean, percentage: Int, bytesRead: Long, totalBytes: Long)
}
