package com.torbedor.read.welriria.ixdatra.feed.impl.player.repository

import app.net.http.HttpResponse
import app.net.http.attachResponse
import com.torbedor.read.welriria.net.api.PvHttpException
import com.torbedor.read.welriria.net.api.PvHttpParseException
import com.torbedor.read.welriria.net.api.PvHttpResponseException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Reads the response body as a string off the caller's thread; codes >= 400 fail unless ignoreHttpError is set
internal suspend fun httpGenericString(
    response: HttpResponse,
    ignoreHttpError: Boolean,
): String = withContext(Dispatchers.IO) {
    if (!ignoreHttpError && response.code >= 400) {
        throw PvHttpResponseException(response.code, "http code == ${response.code}").attachResponse(response)
    }
    // A null body string becomes a parse exception with CODE_PARSE_ERROR (-1) and the response attached.
    response.body.string ?: throw PvHttpParseException(PvHttpException.CODE_PARSE_ERROR, "PvHttpResponse 解析结果为null").attachResponse(response)
}
