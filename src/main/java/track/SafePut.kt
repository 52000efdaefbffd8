package track

import org.json.JSONObject

/**
 * put that never throws: a value JSON can't hold is left out.
 */
fun JSONObject.safePut(key: String, value: Any?) {
    runCatching { put(key, value) }
}
