package app.net.http

import report.ErrorReporter

/**
 * 网络日志
 */
class HttpParseErrorEvent(
    private val url: String,
    private val responseBody: String,
    private val parseType: String
) : ErrorReporter("http_parse_error")
