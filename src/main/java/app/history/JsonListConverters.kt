/*
 * Room type converters that store BannerItemBean lists and ZenraRioLocalIxdaTra lists as JSON text
 * through one Gson instance. Null maps to null both ways. Serialization or parse errors return
 * null rather than throwing, so a corrupt column reads back as a missing list.
 */
package app.history

import androidx.room.TypeConverter
import app.zenrario.BannerItemBean
import app.zenrario.ZenraRioLocalIxdaTra
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * Converter dùng chung cho các [List]<Model> được serialize thành JSON.
 */
class JsonListConverters {
    private val gson = Gson()

    // ── List<BannerItemBean> ─────────────────────────────────────────────
    @TypeConverter
    fun serializeItems(list: List<BannerItemBean?>?): String? {
        return if (list == null) null else runCatching { gson.toJson(list) }.getOrNull()
    }

    @TypeConverter
    fun parseItems(value: String?): List<BannerItemBean>? {
        if (value == null) return null
        // Unlike parseMessages, the TypeToken is built outside the try, so only fromJson failures
        // are caught here.
        val type = object : TypeToken<List<BannerItemBean?>?>() {}.type
        return try {
            gson.fromJson(value, type)
        } catch (e: Exception) {
            null
        }
    }

    // ── List<LocalIxdaTra> ─────────────────────────────────────────────
    @TypeConverter
    fun serializeMessages(list: List<ZenraRioLocalIxdaTra>?): String? {
        // Elements here are non-nullable, unlike the banner list; a failing toJson call gives
        // null.
        return if (list == null) null else runCatching { gson.toJson(list) }.getOrNull()
    }

    @TypeConverter
    fun parseMessages(value: String?): List<ZenraRioLocalIxdaTra>? {
        if (value == null) return null
        return try {
            val type = object : TypeToken<List<ZenraRioLocalIxdaTra?>?>() {}.type
            gson.fromJson(value, type)
        } catch (e: Exception) {
            null
        }
    }
}
