/*
 * Turns an HttpResponse into the caller's reified type R. It first rejects status codes of 400 or
 * more unless told to ignore them, then picks a conversion by R's class. Response, body, String,
 * ByteArray and InputStream targets are taken straight from the response, and any other class goes
 * through the JSON parser from getHttp(). Each exception thrown here carries the response via
 * attachResponse.
 */
package com.torbedor.read.welriria.mine.base

import app.net.http.HttpResponse
import app.net.http.ParsedResponse
import app.net.http.HttpResponseBody
import app.net.http.attachResponse
import app.net.http.getHttp
import com.torbedor.read.welriria.net.api.PvHttpException
import com.torbedor.read.welriria.net.api.PvHttpParseException
import com.torbedor.read.welriria.net.api.PvHttpResponseException
import java.io.InputStream

/**
 * 解析http响应并按reified类型转换结果(结果判空)
 * ignoreHttpError 为 true 时忽略http错误而继续解析 (不抛异常)
 */
internal inline fun <reified R : Any> parseHttpResponseBody(
    response: HttpResponse,
    ignoreHttpError: Boolean
): R {

    // The test is >= 400, so 1xx–3xx codes go on to parsing; a 404, for example, throws with code
    // 404 unless ignoreHttpError is true.
    if (!ignoreHttpError && response.code >= 400) {
        throw PvHttpResponseException(response.code, "http code == ${response.code}")
            .attachResponse(response)
    }

    return when (R::class) {
        HttpResponse::class -> response as R
        HttpResponseBody::class -> response.body as R
        String::class -> response.body.string as R
        ByteArray::class -> response.body.readBytes() as R
        InputStream::class -> response.body.stream as R
        // ParsedResponse always ends in CODE_PARSE_NO_GENERIC_TYPE, because R::class holds no
        // generic argument to parse the body into.
        ParsedResponse::class -> {
            //实际拿到的response body数据
            response.body.string
            throw PvHttpParseException(
                PvHttpException.CODE_PARSE_NO_GENERIC_TYPE,
                "reified无法保留嵌套范型，必须指定type方可解析数据，或使用httpGeneric函数请求接口"
            ).attachResponse(response)
        }
        else -> {
            val jsonString = response.body.string
            // A null result from fromJson falls through to the CODE_PARSE_ERROR (-1) parse error below.
            getHttp().fromJson(jsonString, R::class.java)
        }
    } ?: throw PvHttpParseException(
        PvHttpException.CODE_PARSE_ERROR,
        "PvHttpResponse 解析结果为null"
    ).attachResponse(response)

}
