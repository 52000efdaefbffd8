/*
 * Persists the app init config as a Gson JSON string under one key in the app_init_config store.
 * Writes go through an editor that is applied after the block has made its changes. Reads parse
 * the stored string again on every call.
 */
package app.settings2

import android.content.SharedPreferences
import app.cache.MmkvStore
import app.config2.AppInitConfig
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

object AppInitConfigStore : MmkvStore() {
    private val prefs = openPreferences("app_init_config")

    /**
     * A stored null, which Gson writes as the text null, reads back as null.
     */
    fun getOrigin(): AppInitConfig? {
        return Gson().fromJson(
            prefs.getString("key_origin", "") ?: "",
            object : TypeToken<AppInitConfig>() {}.type
        )
    }

    fun setOrigin(settings: AppInitConfig?) {
        edit { saveOrigin(settings) }
    }

    private fun edit(block: SharedPreferences.Editor.() -> Unit) {
        val editor = openEditor("app_init_config")
        block(editor)
        applyEditor(editor)
    }

    private fun SharedPreferences.Editor.saveOrigin(settings: AppInitConfig?) {
        val json = Gson().toJson(settings)
        putString("key_origin", json)
    }

}
