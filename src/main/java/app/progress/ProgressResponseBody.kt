package app.progress

import java.io.IOException
import okhttp3.MediaType
import okhttp3.ResponseBody
import okio.Buffer
import okio.BufferedSource
import okio.ForwardingSource
import okio.Source
import okio.buffer

/**
 * OkHttp [ResponseBody] wrapper that forwards byte-read events to a
 * [ProgressListener].
 */
class ProgressResponseBody(
    private val url: String,
    private val responseBody: ResponseBody,
    private val internalProgressListener: ProgressListener,
) : ResponseBody() {
    private var bufferedSource: BufferedSource? = null

    /**
     * Reports the wrapped body's content type, which is null when the response has none.
     */
    override fun contentType(): MediaType? = responseBody.contentType()

    override fun contentLength(): Long = responseBody.contentLength()

    override fun source(): BufferedSource {
        // The source is wrapped once and reused, so repeated source() calls share one buffer and
        // one running byte count.
        if (bufferedSource == null) {
            bufferedSource = wrapSource(responseBody.source()).buffer()
        }
        return bufferedSource!!
    }

    private fun wrapSource(source: Source): Source = ProgressForwardingSource(source)

    /** Tallies bytes read, forwards to [internalProgressListener] each time the upstream is read. */
    private inner class ProgressForwardingSource(source: Source) : ForwardingSource(source) {
        private var totalRead = 0L

        @Throws(IOException::class)
        override fun read(sink: Buffer, byteCount: Long): Long {
            val bytesRead = super.read(sink, byteCount)
            // At end of stream (-1), the count is set to the content length, so the last event
            // reports bytesRead equal to totalBytes. When the length is unknown, both are -1.
            val contentLen = responseBody.contentLength()
            if (bytesRead.toInt() == -1) {
                totalRead = contentLen
            } else {
                totalRead += bytesRead
            }
            // This is called on every upstream read, including the final end-of-stream read.
            internalProgressListener.onProgress(url = url, bytesRead = totalRead, totalBytes = contentLen)
            return bytesRead
        }
    }

    interface ProgressListener {
        fun onProgress(url: String, bytesRead: Long, totalBytes: Long)
    }
}
