/*
 * Returns the response body text for the follow list; failures pass through attachResponse with
 * this response.
 */
package com.torbedor.read.welriria.mine.ui.activity.follow

import app.net.http.HttpResponse
import app.net.http.attachResponse
import com.torbedor.read.welriria.net.api.PvHttpException
import com.torbedor.read.welriria.net.api.PvHttpParseException
import com.torbedor.read.welriria.net.api.PvHttpResponseException

internal suspend fun HttpResponse.fetchFollowListBody(allowHttpError: Boolean): String {
    // For example, code 404 with allowHttpError false throws here; with true, the error body is
    // returned like any other.
    if (!allowHttpError && code >= 400) {
        throw PvHttpResponseException(code,"http code == $code").attachResponse(this)
    }
    // A null body counts as a parse failure with CODE_PARSE_ERROR (-1).
    val data = body.string ?: run {
        throw PvHttpParseException(PvHttpException.CODE_PARSE_ERROR, "PvHttpResponse 解析结果为null").attachResponse(this)
    }
    return data
}
