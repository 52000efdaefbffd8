/*
 * Saves string maps as Gson JSON under a caller key in the "ab_config" preferences of MmkvStore,
 * and reads them back into maps.
 */
package app.pelrimex

import app.cache.MmkvStore
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

object PelriMexStore: MmkvStore() {


    @JvmStatic
    fun writePelriMex(key: String, map: Map<String, String>) {

        // If serialization throws, the stack trace is printed and an empty string is stored under
        // the key instead of JSON.
        val json: String = try {
            Gson().toJson(map)
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
        val editor = openEditor("ab_config")
            .putString(key, json)
        commitOrApply(editor, true)
    }

    @JvmStatic
    fun readPelriMex(key: String): Map<String, String>? {
        val json: String? = openPreferences("ab_config")
            .getString(key, "")

        if (json == null) {
            return emptyMap()
        }
        // A parse failure prints the stack trace and returns an empty map instead of throwing.
        return try {
            val type = object : TypeToken<Map<String, String>>() {}.type
            Gson().fromJson(json, type)
        } catch (e: Exception) {
            e.printStackTrace()
            emptyMap()
        }
    }
}
