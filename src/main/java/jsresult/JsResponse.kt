package jsresult

import org.json.JSONObject

/** The answer a JS bridge call gives the page: a code (0 is success), its data and a message. */
open class JsResponse(private val code: Int, private val data: Any?, private val msg: String?) {
    fun toJson(): JSONObject = JSONObject().apply {
        put("code", code)
        put("data", data ?: "")
        put("msg", msg ?: "")
    }
}
