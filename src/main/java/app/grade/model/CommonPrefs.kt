/*
 * Reads and writes app-wide settings through the MmkvStore base, mostly in the "common_config"
 * store, with typed getters and setters that Java can call statically. Each setter puts one value
 * into a new editor and passes it to applyEditor. Call checkFirstColdLaunch before
 * wasFirstColdLaunch, because that flag is held only in memory and starts false.
 */
package app.grade.model

import android.content.SharedPreferences
import app.cache.MmkvStore

object CommonPrefs : MmkvStore() {

    private var isFirstColdLaunch = false

    fun wasFirstColdLaunch() = isFirstColdLaunch

    // 获取布尔值配置
    @JvmStatic
    fun getBooleanPref(key: String, value: Boolean): Boolean {
        return openPreferences("common_config").getBoolean(key, value)
    }

    // dg_config 中的 put_user 标记为 true 时直接开启，否则读取 TF 视频开关
    @JvmStatic
    fun isDramaVideoEnabled(defaultValue: Boolean): Boolean {
        // The two reads use different stores: put_user comes from "dg_config", while the switch
        // comes from "common_config" through getBooleanPref. If put_user is false and the switch
        // was never set, defaultValue is returned.
        return if (openPreferences(
                "dg_config"
            ).getBoolean("com.torbedor.read.welriria.put_user", false)) {
            true
        } else {
            getBooleanPref("key_drama_tf_open_video", defaultValue)
        }
    }

    // 获取整型配置
    @JvmStatic
    fun getIntPref(key: String, value: Int): Int {
        return openPreferences("common_config").getInt(key, value)
    }

    // 获取长整型配置
    @JvmStatic
    fun getLongPref(key: String, value: Long): Long {
        return openPreferences("common_config").getLong(key, value)
    }

    // 获取字符串配置
    @JvmStatic
    fun getStringPref(key: String, value: String?): String? {
        return openPreferences("common_config").getString(key, value)
    }

    // 设置布尔值配置
    @JvmStatic
    fun putBooleanPref(key: String, value: Boolean) {
        applyEditor(openEditor("common_config").putBoolean(key, value))
    }

    // 设置TF视频开关
    @JvmStatic
    fun setDramaVideoOpen(isStarted: Boolean) {
        putBooleanPref("key_drama_tf_open_video", isStarted)
    }

    // 设置整型配置
    @JvmStatic
    fun putIntPref(key: String, value: Int) {
        applyEditor(openEditor("common_config").putInt(key, value))
    }

    // 设置长整型配置
    @JvmStatic
    fun putLongPref(key: String, value: Long) {
        applyEditor(openEditor("common_config").putLong(key, value))
    }

    // 设置字符串配置
    @JvmStatic
    fun putStringPref(key: String, value: String?) {
        applyEditor(openEditor("common_config").putString(key, value))
    }

    /**
     * Unlike the other accessors, this opens any named store with a mode chosen by the caller.
     */
    fun getPreferences(name: String, mode: Int): SharedPreferences {
        return openPreferencesMode(name, mode)
    }

    fun checkFirstColdLaunch() {
        // The marker is tested by presence, not by value. It is written as false, so every later
        // call finds it and sets the flag false. The check must therefore come before the write.
        isFirstColdLaunch = !openPreferences(
            "common_config"
        ).contains(
            "key_is_first_cold_launch"
        )
        applyEditor(openEditor("common_config"
        ).putBoolean(
            "key_is_first_cold_launch", false
        ))
    }

}
