/*
 * Caches computed string values by key in the store named by KEY_CACHE, so each value is computed
 * once and then read back.
 */
package device.cache

import app.cache.MmkvStore

object DeviceIdCache: MmkvStore() {

    private const val KEY_CACHE = "eva_did_cache"

    /**
     * Runs block and writes its result only when readCachedValue gives null; otherwise block is
     * never invoked.
     */
    fun getOrCompute(key: String,block: () -> String) = readCachedValue(key) ?: block().also {
        writeCachedValue(key,it)
    }

    fun writeCachedValue(key: String, value: String) {
        val editor = openEditor(KEY_CACHE)
        editor.putString(key,value)
        applyEditor(editor)
    }

    fun readCachedValue(key: String): String? = openPreferences(KEY_CACHE).getString(key,null)
}
