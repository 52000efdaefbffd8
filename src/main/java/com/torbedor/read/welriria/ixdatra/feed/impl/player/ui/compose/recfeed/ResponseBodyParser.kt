/*
 * Turns an HTTP response into its body string and throws an exception, with the response attached,
 * when the status is an error or the body is null.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.recfeed

import com.torbedor.read.welriria.net.api.PvHttpException
import com.torbedor.read.welriria.net.api.PvHttpParseException
import com.torbedor.read.welriria.net.api.PvHttpResponseException
import app.net.http.HttpResponse
import app.net.http.attachResponse

internal class ResponseBodyParser(
    private val response: HttpResponse,
    private val ignoreCode: Boolean = false
) {
    fun parse(): String {
        // With ignoreCode false, a 404 or 500 throws here, while a 200 or 302 goes on to the body
        // check.
        if (!ignoreCode && response.code >= 400) {
            throw PvHttpResponseException(response.code, "" + "http code == ${response.code}").attachResponse(response)
        }
        // A null body becomes a parse error with CODE_PARSE_ERROR (-1).
        return response.body.string ?: throw PvHttpParseException(PvHttpException.CODE_PARSE_ERROR, "PvHttpResponse 解析结果为null").attachResponse(response)
    }
}
