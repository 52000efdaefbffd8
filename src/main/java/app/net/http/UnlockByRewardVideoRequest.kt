/*
 * Converts an HTTP response into the caller's reified type T. It first rejects error status codes
 * unless told to ignore them, then picks a conversion by T's raw class, and fails if that
 * conversion yields null. Every thrown exception carries the response via attachResponse.
 */
package app.net.http

import app.net.http.HttpResponse
import app.net.http.HttpResponseBody
import app.net.http.ParsedResponse
import app.net.http.attachResponse
import com.torbedor.read.welriria.net.api.PvHttpException
import com.torbedor.read.welriria.net.api.PvHttpParseException
import com.torbedor.read.welriria.net.api.PvHttpResponseException
import kotlinx.coroutines.CoroutineScope
import java.io.InputStream

@PublishedApi
internal suspend inline fun <reified T> CoroutineScope.parseResponse(response: HttpResponse, ignoreHttpError: Boolean): T {
    // Any status of 400 or above counts as failure, so 404 throws with "http code == 404" while
    // 399 passes through.
    if (!ignoreHttpError && response.code >= 400) {
        throw PvHttpResponseException(
            response.code,
            "http code == ${response.code}"
        ).attachResponse(response)
    }
    // Classes are compared by equality, so a subclass of a listed type falls through to JSON
    // parsing.
    val result: T? = when (T::class) {
        HttpResponse::class -> response as T
        HttpResponseBody::class -> response.body as T
        String::class -> response.body.string as T
        ByteArray::class -> response.body.readBytes() as T
        InputStream::class -> response.body.stream as T
        // Reified T keeps only the raw class, so ParsedResponse's type argument is lost and it is
        // refused with CODE_PARSE_NO_GENERIC_TYPE (-2).
        ParsedResponse::class -> { // 该类型必须指定实际类型，否则会造成类型丢失
            response.body.string
            throw PvHttpParseException(
                PvHttpException.CODE_PARSE_NO_GENERIC_TYPE,
                "reified无法保留嵌套范型，必须指定type方可解析数据，或使用httpGeneric函数请求接口"
            ).attachResponse(response)
        }

        else -> getHttp().fromJson<T>(response.body.string, T::class.java)
    }

    // A null result, such as from the JSON parser, is reported with CODE_PARSE_ERROR (-1).
    return result ?: throw PvHttpParseException(
        PvHttpException.CODE_PARSE_ERROR,
        "PvHttpResponse 解析结果为null"
    ).attachResponse(response)
}
