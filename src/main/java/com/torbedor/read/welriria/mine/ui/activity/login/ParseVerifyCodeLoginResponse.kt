/*
 * Converts an HTTP response into the type T chosen by the caller. A status of 400 or above throws
 * unless ignoreHttpError is set. Otherwise the exact class of T selects what is returned: the
 * response itself, its body, the body text, bytes or stream, or the text decoded as JSON. A null
 * result becomes a parse exception.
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

internal inline fun <reified T : Any> HttpResponse.parseVerifyCodeLoginResponse(
    ignoreHttpError: Boolean
): T {
    val httpResponse = this
    // With ignoreHttpError true, a 4xx or 5xx response is parsed like a success, so a 404 with a
    // JSON body still decodes.
    if (!ignoreHttpError && httpResponse.code >= 400) {
        throw PvHttpResponseException(
            code = httpResponse.code,
            message = "http code == ${httpResponse.code}"
        ).attachResponse(httpResponse)
    }
    // T::class is usable only because the function is inline and T is reified. Matching is on the
    // exact class, so any other type goes to the JSON branch.
    val result = when (T::class) {
        HttpResponse::class -> httpResponse as T
        HttpResponseBody::class -> httpResponse.body as T
        String::class -> httpResponse.body.string as T
        ByteArray::class -> httpResponse.body.readBytes() as T
        InputStream::class -> httpResponse.body.stream as T
        // A KClass carries no type arguments, so the nested type of ParsedResponse is unknown
        // here. This branch therefore always throws CODE_PARSE_NO_GENERIC_TYPE.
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
    // result is non-null here, because the elvis after the when turns a null from any branch, such
    // as a null from fromJson, into CODE_PARSE_ERROR.
    return result
}
