package app.progress

import android.os.Handler
import android.os.Looper
import java.util.Collections

/**
 * Dispatcher that routes progress events from [ProgressResponseBody]
 * to registered [ProgressCallback]s.
 *
 */
class ImageDownloadProgressDispatcher : ProgressResponseBody.ProgressListener {

    private val mainHandler = Handler(Looper.getMainLooper())

    /** Registration of per-URL callbacks. */
    companion object ListenerRegistry {
        /** url -> registered callback. */
        private val progressListeners: MutableMap<String?, ProgressCallback> =
            Collections.synchronizedMap(HashMap<String?, ProgressCallback>())

        /** url -> last reported percent, for de-dup throttling. */
        private val lastReportedPercents: MutableMap<String?, Long> =
            Collections.synchronizedMap(HashMap<String?, Long>())

        fun register(url: String?, listener: ProgressCallback) {
            progressListeners[url] = listener
        }

        fun unregister(url: String?) {
            progressListeners.remove(url)
            lastReportedPercents.remove(url)
        }
    }

    override fun onProgress(url: String, bytesRead: Long, totalBytes: Long) {
        // Events for URLs with no registered callback are dropped.
        val callback = progressListeners[url] ?: return

        // Once the total is reached, the URL is unregistered, so later events are ignored. The
        // fetched callback still gets this one. With an unknown length (-1), this holds at the
        // end-of-stream event.
        if ((totalBytes >= 0 && totalBytes <= bytesRead) || bytesRead.toInt() == -1) {
            ListenerRegistry.unregister(url)
        }
        // The end-of-stream event is delivered through the main handler.
        if (bytesRead.toInt() == -1) {
            mainHandler.post { callback.onProgressChanged(true, 100, bytesRead, totalBytes) }
            return
        }
        // For example, 512 of 2048 bytes gives 25.
        val percent = (bytesRead * 1.0f / totalBytes * 100.0f).toInt().coerceAtLeast(0)
        val isComplete = percent >= 100

        if (shouldReport(url, bytesRead, totalBytes)) {
            // Progress callbacks are delivered on the main thread.
            mainHandler.post { callback.onProgressChanged(isComplete, percent, bytesRead, totalBytes) }
        }
    }

    private fun shouldReport(url: String?, bytesRead: Long, totalBytes: Long): Boolean {
        // The first and last events always pass. Others pass only when the integer percent
        // changes, so reads at 10.2% and 10.8% report once.
        if (bytesRead == 0L || totalBytes == bytesRead) return true
        val percent = (bytesRead * 100.0f / totalBytes / 1.0f).toLong()
        val last = lastReportedPercents[url]
        return if (last == null || percent != last) {
            lastReportedPercents[url] = percent
            true
        } else {
            false
        }
    }
}
