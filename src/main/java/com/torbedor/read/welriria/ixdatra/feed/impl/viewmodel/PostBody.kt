/*
 * Extension form of the same body-to-text conversion, called on the response itself. A status of
 * 400 or higher throws PvHttpResponseException unless allowHttpError is true. The when is keyed on
 * String to pick how the body is read. Every thrown exception has this response attached.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.viewmodel

import com.torbedor.read.welriria.net.api.PvHttpException
import com.torbedor.read.welriria.net.api.PvHttpParseException
import com.torbedor.read.welriria.net.api.PvHttpResponseException
import app.net.http.HttpResponse
import app.net.http.ParsedResponse
import app.net.http.HttpResponseBody
import app.net.http.attachResponse
import app.net.http.getHttp
import java.io.InputStream

inline fun HttpResponse.postBody(allowHttpError: Boolean): String {
    // For example, code 500 with allowHttpError false throws, while code 200 or any code with
    // allowHttpError true continues.
    if (!allowHttpError && code >= 400) {
        throw PvHttpResponseException(code, "http code == $code").attachResponse(this)
    }
    val data: String? = if (String::class == HttpResponse::class) {
        this as String
    } else when (String::class) {
        HttpResponseBody::class -> {
            this.body as String
        }

        String::class -> {
            this.body.string as String
        }


        ByteArray::class -> {
            this.body.readBytes() as String
        }

        InputStream::class -> {
            this.body.stream as String
        }

        ParsedResponse::class -> {
            this.body.string
            // The labelled this@postBody refers to the receiving response.
            throw PvHttpParseException(PvHttpException.CODE_PARSE_NO_GENERIC_TYPE, "reified无法保留嵌套范型，必须指定type方可解析数据，或使用httpGeneric函数请求接口").attachResponse(this@postBody)
        }

        else -> {
            getHttp().fromJson(this.body.string, String::class.java)
        }
    }
    // Null text is turned into PvHttpParseException CODE_PARSE_ERROR (-1) rather than returned.
    return data
        ?: throw PvHttpParseException(PvHttpException.CODE_PARSE_ERROR, "PvHttpResponse 解析结果为null").attachResponse(this)
}
