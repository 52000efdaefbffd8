/*
 * Converts an HttpResponse into a caller-chosen type T. It first rejects HTTP error codes unless
 * told to ignore them, then picks a conversion by the exact class of T, and falls back to JSON
 * decoding through getHttp().
 */
package com.torbedor.read.welriria.did.provider

import com.torbedor.read.welriria.net.api.PvHttpException
import com.torbedor.read.welriria.net.api.PvHttpParseException
import com.torbedor.read.welriria.net.api.PvHttpResponseException
import app.net.http.HttpResponse
import app.net.http.HttpResponseBody
import app.net.http.ParsedResponse
import app.net.http.getHttp
import app.net.http.attachResponse
import java.io.InputStream

inline fun <reified T : Any> HttpResponse.decodeHttpBody(ignoreHttpError: Boolean = false): T {
    // With ignoreHttpError true, 4xx and 5xx bodies are still converted; for example, code 404
    // with T = String returns the error body text.
    if (!ignoreHttpError && code >= 400) {
        throw PvHttpResponseException(code, "http code == $code").attachResponse(this)
    }
    // Matching is on the exact KClass, so a subclass of HttpResponseBody falls through to JSON
    // decoding.
    val result: Any? = when (T::class) {
        HttpResponse::class -> { this }
        HttpResponseBody::class -> { body }
        String::class -> { body.string }
        ByteArray::class -> { body.readBytes() }
        InputStream::class -> { body.stream }
        ParsedResponse::class -> {
            // 需要保留嵌套泛型，reified无法获取内部T
            body.string
            // ParsedResponse always throws here, because the reified T carries no type argument
            // for its nested generic.
            throw PvHttpParseException(PvHttpException.CODE_PARSE_NO_GENERIC_TYPE, "reified无法保留嵌套范型，必须指定type方可解析数据，或使用httpGeneric函数请求接口")
                .attachResponse(this)
        }
        else -> {
            getHttp().fromJson(body.string, T::class.java)
        }
    }
    // A null result, for example from JSON parsing, throws with CODE_PARSE_ERROR (-1) and is never returned.
    if (result != null) {
        return result as T
    }
    throw PvHttpParseException(PvHttpException.CODE_PARSE_ERROR, "PvHttpResponse 解析结果为null").attachResponse(this)
}
