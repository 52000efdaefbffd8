/*
 * Turns an HttpResponse into its body text for the user preference info request. A status of 400
 * or above throws PvHttpResponseException unless allowErrorCode is true. Otherwise the type
 * switch, fixed to String::class, reads response.body.string, and a null result throws
 * PvHttpParseException. Both exceptions carry the response through attachResponse, so callers can
 * inspect it.
 */
package com.torbedor.read.welriria.mine.ui.activity.preference

import app.net.http.HttpResponse
import app.net.http.ParsedResponse
import app.net.http.HttpResponseBody
import app.net.http.attachResponse
import app.net.http.getHttp
import com.torbedor.read.welriria.net.api.PvHttpException
import com.torbedor.read.welriria.net.api.PvHttpParseException
import com.torbedor.read.welriria.net.api.PvHttpResponseException
import java.io.InputStream
import kotlin.reflect.KClass

/**
 * @des reified httpGeneric，返回值为 String
 */
suspend inline fun getUserPreferenceInfoHttpGeneric(
    response: HttpResponse,
    allowErrorCode: Boolean = false
): String {
    // 检查HTTP状态码，>=400 均视为异常
    if (!allowErrorCode && response.code >= 400) {
        // e.g. a 404 with allowErrorCode false throws here with code 404 and message "http code ==
        // 404". A 399 passes on to parsing.
        throw PvHttpResponseException(
            response.code,
            "http code == ${response.code}"
        ).attachResponse(response)
    }

    val kClass: KClass<*> = String::class
    // when compares KClass values in order. With kClass equal to String::class, the first match is
    // the branch that reads the body text.
    val result: String? = when (kClass) {
        HttpResponse::class -> response as String
        HttpResponseBody::class -> response.body as String
        // 返回 String 指响应 body 的 String，非完整 HTTP 报文
        String::class -> response.body.string
        ByteArray::class -> response.body.readBytes() as String
        InputStream::class -> response.body.stream as String
        ParsedResponse::class -> {
            val bodyText = response.body.string
            throw PvHttpParseException(
                PvHttpException.CODE_PARSE_NO_GENERIC_TYPE,
                "reified无法保留嵌套范型，必须指定type方可解析数据，或使用httpGeneric函数请求接口"
            ).attachResponse(response)
        }
        // 其他类型交给 JSON 转换器解析
        else -> getHttp().fromJson<String>(response.body.string, String::class.java)
    }
    // CODE_PARSE_ERROR (-1) marks a null result, separate from the CODE_PARSE_NO_GENERIC_TYPE (-2)
    // used for nested generic types.
    return result ?: throw PvHttpParseException(
        PvHttpException.CODE_PARSE_ERROR,
        "PvHttpResponse 解析结果为null"
    ).attachResponse(response)
}
