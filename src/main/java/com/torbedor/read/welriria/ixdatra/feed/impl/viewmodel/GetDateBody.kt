/*
 * Turns an HTTP response into its body text. Status codes of 400 and above are rejected with
 * PvHttpResponseException unless allowHttpError is set. Otherwise the text is chosen by a when
 * over the target class String. Every exception it throws carries the response through
 * attachResponse.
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

inline fun getDateBody(response: HttpResponse, allowHttpError: Boolean): String {
    // For example, code 404 with allowHttpError false throws here, while 399 goes on to the when.
    if (!allowHttpError && response.code >= 400) {
        throw PvHttpResponseException(response.code, "http code == ${response.code}").attachResponse(response)
    }
    val data: String? = if (String::class == HttpResponse::class) {
        response as String
    } else when (String::class) {
        HttpResponseBody::class -> {
            response.body as String
        }

        String::class -> {
            response.body.string as String
        }


        ByteArray::class -> {
            response.body.readBytes() as String
        }

        InputStream::class -> {
            response.body.stream as String
        }

        ParsedResponse::class -> {
            response.body.string
            // The body string is read before this throw.
            throw PvHttpParseException(PvHttpException.CODE_PARSE_NO_GENERIC_TYPE, "reified无法保留嵌套范型，必须指定type方可解析数据，或使用httpGeneric函数请求接口").attachResponse(response)
        }

        else -> {
            getHttp().fromJson(response.body.string, String::class.java)
        }
    }
    // A null result becomes PvHttpParseException with CODE_PARSE_ERROR (-1), so callers never receive null.
    return data ?: throw PvHttpParseException(PvHttpException.CODE_PARSE_ERROR, "PvHttpResponse 解析结果为null").attachResponse(response)
}
