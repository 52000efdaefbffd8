/*
 * Turns an HttpResponse into its body text for the preference submit request. A status of 400 or
 * above throws PvHttpResponseException unless allowErrorCode is true. The type switch, fixed to
 * String::class, then returns response.body.string, and a null result throws PvHttpParseException.
 * Both exceptions have the response attached.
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
 * @des reified httpGeneric
 */
suspend inline fun submitPreferenceInfoHttpGeneric(
    response: HttpResponse,
    allowErrorCode: Boolean = false
): String {
    // 检查HTTP状态码，>=400 均视为异常
    if (!allowErrorCode && response.code >= 400) {
        // With allowErrorCode true, even a 500 skips this check and its body is returned as text.
        throw PvHttpResponseException(
            response.code,
            "http code == ${response.code}"
        ).attachResponse(response)
    }

    val kClass: KClass<*> = String::class
    val result: String? = when (kClass) {
        HttpResponse::class -> response as String
        HttpResponseBody::class -> response.body as String
        // Since kClass is String::class, this branch supplies the result. The earlier branches
        // compare unequal and are passed over.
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
    // CODE_PARSE_ERROR (-1) separates a null result from the CODE_PARSE_NO_GENERIC_TYPE (-2)
    // nested-generic failure.
    return result ?: throw PvHttpParseException(
        PvHttpException.CODE_PARSE_ERROR,
        "PvHttpResponse 解析结果为null"
    ).attachResponse(response)
}
