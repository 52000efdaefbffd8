/*
 * Holds a raw reply string and lazily parses it as a JSON envelope of code, msg and body, decoding
 * body to the given type through the routed http provider. Set response before body is first read,
 * because parse errors capture it at that moment.
 */
package app.net.http

import android.os.Build
import com.torbedor.read.welriria.net.api.PvHttpParseException
import org.json.JSONException
import org.json.JSONObject
import java.lang.reflect.Type

/**
 * 解析json
 *
 * 可以使用[getBodyOrThrow]，确保body不为空
 * 也可以使用[getBodyOrNull]，body为空时返回null
 */
class ParsedResponse<PvBody : Any>(
    val origin: String?,
    private val type: Type
) {

    /**
     * An invalid or null origin gives an empty object, so code falls back to -1 instead of
     * throwing.
     */
    val json: JSONObject by lazy { parseJson() }

    /**
     * 不检测code ，但给了默认值"-1"
     */
    val code: Int by lazy { parseCode() }

    val body: PvBody? by lazy { parseBody() }

    val message: String by lazy { parseMessage() }

    private var parseError: PvHttpParseException? = null

    var response: HttpResponse? = null

    /**
     * Content-type 非json 可能导致解析失败
     */
    private fun parseJson() = try {
        JSONObject(origin.orEmpty())
    } catch (e: JSONException) {
        JSONObject()
    }

    private fun parseCode(): Int {
        return json.optInt("code", -1)
    }

    private fun parseMessage(): String {
        return json.optString("msg")
    }

    /**
     * 解析失败时记录异常并返回null
     */
    private fun parseBody(): PvBody? {
        return try {
            getHttp().fromJson(json.optString("body"), type)
        } catch (e: Exception) {
            // The error is kept rather than thrown, so getBodyOrThrow can rethrow the real cause.
            parseError = PvHttpParseException(code, e.message, e).attachResponse(response)
            null
        }
    }

    /**
     *  当[body]为null的时候，自动抛出异常
     */
    fun getBodyOrThrow(ignoreCode: Boolean = false): PvBody {
        // Any code other than 0, including the -1 default, fails here before body is decoded.
        if (!ignoreCode && code != 0) {
            throw PvHttpParseException(code, message).attachResponse(response)
        }

        return body ?: run {
            val parseType =
                if (Build.VERSION.SDK_INT >= 28) type.typeName else type.toString()
            // This runs on every null body, before either the stored parse error or a generic
            // error is thrown.
            HttpParseErrorEvent(
                response?.request?.url.orEmpty(),
                origin.orEmpty(),
                parseType
            ).report()

            // err 需要优先返回给上端
            throw parseError ?: PvHttpParseException(code, "body == null").attachResponse(response)
        }
    }

    /**
     *  当[body]为null的时候，安全返回null
     */
    fun getBodyOrNull(ignoreCode: Boolean = false): PvBody? {
        // A nonzero code returns null without decoding body.
        return if (!ignoreCode && code != 0) {
            null
        } else {
            body
        }
    }

}
