/*
 * Reads and writes boolean flags in the "rd_config" store, passing each write's editor to
 * commitOrApply with true.
 */
package config

import app.cache.MmkvStore

object RdConfig : MmkvStore() {

    @JvmStatic
    fun getFlag(key: String, value: Boolean): Boolean = openPreferences("rd_config").getBoolean(key, value)

    @JvmStatic
    fun setFlag(key: String, value: Boolean) {
        commitOrApply(openEditor("rd_config").putBoolean(key, value), true)
    }
}
