/*
 * Exposes a single HTTP response as a suspending function of a coroutine scope that returns the
 * body text. invoke ignores the scope and requests String::class from parse. parse checks the
 * status code, then converts by the requested class, and every exception it raises carries the
 * response.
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
import kotlin.reflect.KClass
import kotlinx.coroutines.CoroutineScope

//付费模板接口的响应解析为String
class FeeTemplateHttpGeneric(private val response: HttpResponse, private val ignoreCode: Boolean) :
    suspend (CoroutineScope) -> String
{
    override suspend fun invoke(scope: CoroutineScope): String = parse(String::class)

    private fun <T : Any> parse(type: KClass<T>): T {
        // Any code of 400 or more throws PvHttpResponseException unless ignoreCode is true. For
        // example, 403 throws, 204 passes, and 502 passes with ignoreCode set.
        if (!ignoreCode && response.code >= 400) {
            throw PvHttpResponseException(response.code, "http code == ${response.code}").attachResponse(response)
        }

        // When the selected branch yields null, the elvis turns it into a CODE_PARSE_ERROR
        // exception. Any other class is read by JSON decoding of the body text.
        return when (type) {
            HttpResponse::class -> response as T
            HttpResponseBody::class -> response.body as T
            String::class -> response.body.string as T
            ByteArray::class -> response.body.readBytes() as T
            InputStream::class -> response.body.stream as T
            ParsedResponse::class -> {//必须指定type方可解析数据
                val body = response.body.string

                throw PvHttpParseException(PvHttpException.CODE_PARSE_NO_GENERIC_TYPE, "reified无法保留嵌套范型，必须指定type方可解析数据，或使用httpGeneric函数请求接口").attachResponse(response)
            }
            else -> getHttp().fromJson(response.body.string, type.java)
        } ?: throw PvHttpParseException(PvHttpException.CODE_PARSE_ERROR, "PvHttpResponse 解析结果为null").attachResponse(response)
    }
}
