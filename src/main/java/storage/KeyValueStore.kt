/*
 * Gives typed get and put calls over one named MMKV store: each read opens the preferences for
 * STORE_NAME, and each write opens its editor and hands the edited editor to applyEditor, both
 * from the MmkvStore base.
 */
package storage

import app.cache.MmkvStore

/**
 * The app's general key-value store: one MMKV store, shared through getInstance(). Reads return
 * the caller's default when the key is absent.
 */
class KeyValueStore private constructor() : MmkvStore() {

    fun putBoolean(key: String, value: Boolean) = applyEditor(openEditor(STORE_NAME).putBoolean(key, value))

    fun getBoolean(key: String, defValue: Boolean): Boolean = openPreferences(STORE_NAME).getBoolean(key, defValue)

    fun putInt(key: String, value: Int) = applyEditor(openEditor(STORE_NAME).putInt(key, value))

    fun getInt(key: String, defValue: Int): Int = openPreferences(STORE_NAME).getInt(key, defValue)

    fun putLong(key: String, value: Long) = applyEditor(openEditor(STORE_NAME).putLong(key, value))

    fun getLong(key: String, defValue: Long): Long = openPreferences(STORE_NAME).getLong(key, defValue)

    fun putString(key: String, value: String?) = applyEditor(openEditor(STORE_NAME).putString(key, value))

    fun getString(key: String, defValue: String?): String? = openPreferences(STORE_NAME).getString(key, defValue)

    companion object {
        private const val STORE_NAME = "key_value_store"

        // Built once when the companion initialises; getInstance, getDefault and instance all
        // return this same object.
        private val store = KeyValueStore()

        @JvmStatic
        fun getInstance(): KeyValueStore = store

        @JvmStatic
        fun getDefault(): KeyValueStore = store

        // Without @JvmStatic, Java reaches this one only as KeyValueStore.Companion.instance().
        fun instance(): KeyValueStore = store
    }
}
