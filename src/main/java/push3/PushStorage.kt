/*
 * Keeps push values in the push_storage preference file: the push token, a channel number for each
 * sound and an upload-permission flag. Reads use the preferences opened once when the object
 * loads, and each setter applies its change through a new editor from edit.
 */
package push3

import android.content.SharedPreferences
import app.cache.MmkvStore

object PushStorage : MmkvStore() {

    private const val PREF_NAME = "push_storage"
    
    // Push Token相关
    private const val KEY_PUSH_TOKEN = "key_push_token"
    
    private val prefs = MmkvStore.openPreferences(PREF_NAME)

    /**
     * 打开编辑器，执行修改后保存
     */
    private fun edit(block: SharedPreferences.Editor.() -> Unit) {
        val editor = MmkvStore.openEditor(PREF_NAME)
        editor.block()
        MmkvStore.applyEditor(editor)
    }

    /**
     * 获取 push 渠道序号
     */
    fun getChannelNum(soundId: String): Int {
        // An unknown soundId defaults to channel 1, and each soundId has its own key.
        return prefs.getInt("push_channel_num_$soundId", 1)
    }

    /**
     * 获取推送Token
     */
    fun getPushToken(): String? {
        return prefs.getString(KEY_PUSH_TOKEN, "")
    }

    /**
     * 获取上传推送权限状态
     */
    fun getUploadNotificationPermission(): Boolean {
        // Stays false until setUploadNotificationPermission stores a value.
        return prefs.getBoolean("key_upload_notification_permission", false)
    }

    /**
     * 设置 push 渠道序号
     */
    fun setChannelNum(soundId: String, num: Int) {
        edit {
            putInt("push_channel_num_$soundId", num)
        }
    }
    
    /**
     * 保存推送Token
     */
    fun setPushToken(value: String?) {
        edit {
            putString(KEY_PUSH_TOKEN, value)
        }
    }
    
    /**
     * 保存上传推送权限状态
     */
    fun setUploadNotificationPermission(value: Boolean) {
        edit {
            putBoolean("key_upload_notification_permission", value)
        }
    }
}
