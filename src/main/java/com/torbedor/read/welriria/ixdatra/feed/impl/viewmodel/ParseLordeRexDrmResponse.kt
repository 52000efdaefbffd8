/*
 * Reads an HttpResponse as its body text, inside a suspend context. Error status codes are
 * rejected first, unless the caller allows them. Then a conversion is picked by target type.
 * Finally, a null result is turned into a parse exception. Nothing is kept between calls, and the
 * response is the only input.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.viewmodel

import app.net.http.HttpResponse
import app.net.http.ParsedResponse
import app.net.http.HttpResponseBody
import app.net.http.getHttp
import app.net.http.attachResponse
import com.torbedor.read.welriria.net.api.PvHttpException
import com.torbedor.read.welriria.net.api.PvHttpParseException
import com.torbedor.read.welriria.net.api.PvHttpResponseException
import java.io.InputStream
import kotlin.reflect.KClass

/**
 * suspend 函数变体——用于 suspend 上下文中需要解析 HttpResponse 的场景。
 */
private suspend fun parseLordeRexDrmResponse(
    response: HttpResponse,
    allowErrorStatus: Boolean
): String {
    // Codes of 400 and above throw a PvHttpResponseException that carries the code and has the
    // response attached. For example, 404 throws unless allowErrorStatus is true, while 399 always
    // goes on to parsing.
    if (!allowErrorStatus && response.code >= 400) {
        throw PvHttpResponseException(response.code, "http code == ${response.code}").attachResponse(response)
    }
    val targetClass: KClass<*> = String::class
    // Because targetClass is String::class, the when matches the String branch. The result is the
    // body text from response.body.string, with no cast or JSON parsing.
    val result: String? = when (targetClass) {
        HttpResponse::class -> response as String
        HttpResponseBody::class -> response.body as String
        String::class -> response.body.string
        ByteArray::class -> response.body.readBytes() as String
        InputStream::class -> response.body.stream as String
        ParsedResponse::class -> {
            response.body.string
            throw PvHttpParseException(PvHttpException.CODE_PARSE_NO_GENERIC_TYPE, "reified无法保留嵌套范型，必须指定type方可解析数据，或使用httpGeneric函数请求接口").attachResponse(response)
        }
        else -> getHttp().fromJson(response.body.string, String::class.java)
    }
    // A null result is never returned; it becomes a parse exception with CODE_PARSE_ERROR (-1), so callers get
    // either a non-null String or an exception.
    return result ?: throw PvHttpParseException(PvHttpException.CODE_PARSE_ERROR, "PvHttpResponse 解析结果为null").attachResponse(response)
}
