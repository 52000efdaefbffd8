/*
 * Parses an HTTP response into a reified type T. An HTTP error code is rejected first unless
 * ignoreHttpError is set. The exact class of T then picks raw access (response, body, text, bytes,
 * stream) or JSON decoding through getHttp(). A null outcome is raised as a parse error with the
 * response attached.
 */
package com.torbedor.read.welriria.mine.ui.activity.login

import com.torbedor.read.welriria.net.api.PvHttpException
import com.torbedor.read.welriria.net.api.PvHttpParseException
import com.torbedor.read.welriria.net.api.PvHttpResponseException
import app.net.http.HttpResponse
import app.net.http.ParsedResponse
import app.net.http.HttpResponseBody
import app.net.http.attachResponse
import app.net.http.getHttp
import java.io.InputStream

internal inline fun <reified T : Any> HttpResponse.parseVerifyCodeResponse(
    ignoreHttpError: Boolean
): T {
    val httpResponse = this
    // 400 is the lowest code rejected, so 399 passes and 400 throws PvHttpResponseException
    // carrying that code.
    if (!ignoreHttpError && httpResponse.code >= 400) {
        throw PvHttpResponseException(
            code = httpResponse.code,
            message = "http code == ${httpResponse.code}"
        ).attachResponse(httpResponse)
    }
    // Only exact class matches apply, and every unmatched type is JSON-decoded from the body text
    // with T::class.java.
    val result = when (T::class) {
        HttpResponse::class -> httpResponse as T
        HttpResponseBody::class -> httpResponse.body as T
        String::class -> httpResponse.body.string as T
        ByteArray::class -> httpResponse.body.readBytes() as T
        InputStream::class -> httpResponse.body.stream as T
        // The nested generic argument of ParsedResponse cannot be recovered from T::class, so this
        // case is reported as CODE_PARSE_NO_GENERIC_TYPE.
        ParsedResponse::class -> {
            // The body is read before the unsupported nested type is reported
            httpResponse.body.string
            throw PvHttpParseException(
                code = PvHttpException.CODE_PARSE_NO_GENERIC_TYPE, message = "reified无法保留嵌套范型，必须指定type方可解析数据，或使用httpGeneric函数请求接口"
            ).attachResponse(httpResponse)
        }
        else -> getHttp().fromJson<T>(httpResponse.body.string, T::class.java)
    } ?: throw PvHttpParseException(
        code = PvHttpException.CODE_PARSE_ERROR, message = "PvHttpResponse 解析结果为null"
    ).attachResponse(httpResponse)
    // A null from any branch has already been turned into CODE_PARSE_ERROR, so the returned value
    // is non-null.
    return result
}
