/*
 * Stores maps from string keys to Long values as JSON strings in the preferences named by
 * CHARGE_CONFIG, using the open and commit helpers inherited from MmkvStore. getChargeMap reads a
 * string and parses it with Gson, and putChargeMap serializes a map and writes it through
 * putString. Every write, removal and clear goes through commitOrApply with true.
 */
package app.charge

import app.cache.MmkvStore
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

object ChargeConfigCache : MmkvStore() {
    private const val CHARGE_CONFIG = "charge_config"

    @JvmStatic
    fun getChargeMap(key: String): Map<String, Long>? {
        // A missing key yields the empty default, which is non-null and so is still passed to
        // fromJson.
        val json = getString(key, "")
        return json?.let { fromJson(it) }
    }

    @JvmStatic
    fun putChargeMap(key: String, map: Map<String, Long>) {
        val json = toJson(map)
        putString(key, json)
    }

    @JvmStatic
    fun getString(key: String, value: String?): String? =
        openPreferences(CHARGE_CONFIG).getString(key, value)

    @JvmStatic
    fun putString(key: String, value: String?) {
        commitOrApply(openEditor(CHARGE_CONFIG).putString(key, value), true)
    }

    @JvmStatic
    fun remove(key: String) {
        commitOrApply(openEditor(CHARGE_CONFIG).remove(key), true)
    }

    @JvmStatic
    fun clear() {
        commitOrApply(openEditor(CHARGE_CONFIG).clear(), true)
    }

    /**
     * 将 Map 转换为 JSON 字符串
     */
    private fun toJson(map: Map<String, Long>): String {
        val gson = Gson()
        try {
            val json = gson.toJson(map)
            return json

        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Serialization failures are printed and stored as an empty string.
        return ""
    }


    /**
     * 将 JSON 字符串转换为 Map
     */
    private fun fromJson(json: String): Map<String, Long> {

        // Stays empty if parsing throws, so a malformed stored value reads back as an empty map
        // instead of propagating the exception.
        var map = emptyMap<String, Long>()
        try {
            val gson = Gson()
            map = gson.fromJson(json, object : TypeToken<Map<String, Long>>() {}.type)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return map
    }
}
