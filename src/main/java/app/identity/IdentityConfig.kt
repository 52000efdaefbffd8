/*
 * Persists two IMEI strings in the identity_config store through properties; a missing value reads
 * back as an empty string, and each assignment writes straight through the store's editor.
 */
package app.identity

import app.cache.MmkvStore

object IdentityConfig : MmkvStore() {
    private const val KEY_IMEI_1 = "imei1"
    private const val KEY_IMEI_2 = "imei2"

    private fun readString(key: String, def: String): String =
        openPreferences("identity_config").getString(key, def) ?: ""

    private fun writeString(key: String, value: String) {
        applyEditor(openEditor("identity_config").apply { putString(key, value) })
    }

    var imei1: String
        get() = readString(KEY_IMEI_1, "")
        set(value) = writeString(KEY_IMEI_1, value)

    var imei2: String
        get() = readString(KEY_IMEI_2, "")
        set(value) = writeString(KEY_IMEI_2, value)
}
