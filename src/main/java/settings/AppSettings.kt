/*
 * Stores the search history as one JSON array string in the shared key-value store, reading and
 * rewriting the whole array on each call.
 */
package settings

import org.json.JSONArray
import storage.KeyValueStore

/**
 * 搜索历史：按搜索先后存放（最早的在前），同一个词只留最近一次，最多 [MAX_HISTORY] 个。
 */
object AppSettings {
    private const val KEY_SEARCH_HISTORY = "search_history"
    private const val MAX_HISTORY = 10

    fun getSearchHistory(): List<String> {
        val text = KeyValueStore.getInstance().getString(KEY_SEARCH_HISTORY, null) ?: return emptyList()
        val array = runCatching { JSONArray(text) }.getOrNull() ?: return emptyList()
        return (0 until array.length()).map { array.optString(it) }
    }

    fun addSearchHistory(word: String) {
        // Example: [a, b, c] with b added becomes [a, c] then [a, c, b]; takeLast then drops the
        // oldest words beyond ten.
        val list = (getSearchHistory() - word + word).takeLast(MAX_HISTORY)
        KeyValueStore.getInstance().putString(KEY_SEARCH_HISTORY, JSONArray(list).toString())
    }

    fun clearSearchHistory() {
        KeyValueStore.getInstance().putString(KEY_SEARCH_HISTORY, null)
    }
}
