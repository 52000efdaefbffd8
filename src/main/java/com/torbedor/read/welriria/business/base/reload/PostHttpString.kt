/*
 * Checks the status of a POST response and returns its body as a String. A status of 400 or more
 * is rejected first, unless it is ignored. The body is then picked by matching against
 * String::class, and a null result becomes a parse exception, so the response travels with any
 * failure.
 */
package com.torbedor.read.welriria.business.base.reload

import app.net.http.HttpResponse
import app.net.http.ParsedResponse
import app.net.http.HttpResponseBody
import app.net.http.attachResponse
import app.net.http.getHttp
import com.torbedor.read.welriria.net.api.PvHttpException
import com.torbedor.read.welriria.net.api.PvHttpParseException
import com.torbedor.read.welriria.net.api.PvHttpResponseException
import kotlinx.coroutines.CoroutineScope
import java.io.InputStream

/**
 * POST请求，String解析
 */
suspend inline fun CoroutineScope.postHttpString(
        response: HttpResponse,
        ignoreStatus: Boolean): String {
    // 检查HTTP状态码
    if (!ignoreStatus && response.code >= 400) {
        // ignoreStatus lets an error status fall through to parsing. For example, 500 with
        // ignoreStatus true still has its body read.
        throw PvHttpResponseException(
                code = response.code,
                message = "http code == ${response.code}").attachResponse(response)
    }
    val result = when (String::class) {
        HttpResponse::class -> response as String
        HttpResponseBody::class -> response.body as String
        // The when subject is fixed to String::class, so this branch is taken and the body is
        // returned as a string.
        String::class -> response.body.string
        ByteArray::class -> response.body.readBytes() as String
        InputStream::class -> response.body.stream as String
        ParsedResponse::class -> {
            response.body.string
            throw PvHttpParseException(
                    code = PvHttpException.CODE_PARSE_NO_GENERIC_TYPE,
                    message = "reified无法保留嵌套范型，必须指定type方可解析数据，或使用httpGeneric函数请求接口").attachResponse(response)
        }
        else -> getHttp().fromJson(response.body.string, String::class.java)
    }
    return result ?: throw PvHttpParseException(
            code = PvHttpException.CODE_PARSE_ERROR,
            message = "PvHttpResponse 解析结果为null").attachResponse(response)
}
