package report

import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/**
 * Uploads tracking batches. The app may set sender to upload through its own HTTP client;
 * otherwise the parameters are sent as a plain form POST.
 */
object ReportSender {
    var sender: ((String, Map<String, String>) -> ReportResult)? = null

    fun send(url: String, params: Map<String, String>): ReportResult =
        sender?.invoke(url, params) ?: post(url, params)

    private fun post(url: String, params: Map<String, String>): ReportResult {
        val body = params.entries.joinToString("&") {
            URLEncoder.encode(it.key, "UTF-8") + "=" + URLEncoder.encode(it.value, "UTF-8")
        }
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
            connection.outputStream.use { it.write(body.toByteArray()) }
            val code = connection.responseCode
            val stream = if (code < 400) connection.inputStream else connection.errorStream
            return ReportResult(code, stream?.use { it.readBytes() })
        } finally {
            connection.disconnect()
        }
    }
}
