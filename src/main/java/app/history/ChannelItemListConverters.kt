/*
 * Converts two list types to and from JSON text with one shared Gson instance, so Room can store
 * each list in a single column. A null list and a null string map to each other both ways. Any
 * Gson failure yields null instead of throwing.
 */
package app.history

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.torbedor.read.welriria.ixdatra.feed.impl.player.bean.PvSecondChannelItemModel
import filter.PvFilterCategory

class ChannelItemListConverters {
    private val gson = Gson()

    // ── List<PvFilterCategory> ───────────────────────────────────────────
    @TypeConverter
    fun serializeItems(list: List<PvFilterCategory?>?): String? {
        // runCatching turns a toJson failure into a null column value, which reads back as a null
        // list.
        return if (list == null) null else runCatching { gson.toJson(list) }.getOrNull()
    }

    @TypeConverter
    fun parseItems(value: String?): List<PvFilterCategory>? {
        if (value == null) return null
        return try {
            // The anonymous TypeToken subclass keeps the full generic type at runtime, so Gson
            // builds PvFilterCategory objects rather than generic maps.
            val type = object : TypeToken<List<PvFilterCategory?>?>() {}.type
            gson.fromJson(value, type)
        } catch (e: Exception) {
            null
        }
    }

    // ── List<PvSecondChannelItemModel> ───────────────────────────────────
    @TypeConverter
    fun serializeChannelItems(list: List<PvSecondChannelItemModel?>?): String? {
        return if (list == null) null else runCatching { gson.toJson(list) }.getOrNull()
    }

    @TypeConverter
    fun parseChannelItems(value: String?): List<PvSecondChannelItemModel>? {
        if (value == null) return null
        return try {
            val type = object : TypeToken<List<PvSecondChannelItemModel?>?>() {}.type
            gson.fromJson(value, type)
        } catch (e: Exception) {
            null
        }
    }
}
