/*
 * Stores config values as booleans, ints and strings in the MmkvStore preferences named by
 * PREF_NAME. Each write opens an editor, makes one change and passes it to applyEditor, and each
 * read passes the caller's value to the getter as its fallback.
 */
package app.config

import app.cache.MmkvStore

object ConfigPrefs: MmkvStore() {

    private const val PREF_NAME = "dg_config"

    /** 读写接口 **/
    @JvmStatic
    fun clearConfig(){
        // Clears every key under PREF_NAME only, so values kept by DeviceIdCache under its own
        // store name are not touched.
        applyEditor(
            openEditor(PREF_NAME).clear()
        )
    }

    @JvmStatic
    fun writeBoolean(key: String,value: Boolean){
        applyEditor(openEditor(PREF_NAME).putBoolean(key,value))

    }

    @JvmStatic
    fun writeInt(key: String,value: Int){
        applyEditor(openEditor(PREF_NAME).putInt(key,value))
    }

    @JvmStatic
    fun writeString(key: String,value: String?){
        applyEditor(openEditor(PREF_NAME).putString(key,value))
    }

    @JvmStatic
    fun readBoolean(key: String, value: Boolean): Boolean = openPreferences(PREF_NAME).getBoolean(key,value)

    @JvmStatic
    fun readInt(key: String,value: Int): Int = openPreferences(PREF_NAME).getInt(key,value)

    @JvmStatic
    fun readString(key: String,value: String?): String? = openPreferences(PREF_NAME).getString(key,value)
}
