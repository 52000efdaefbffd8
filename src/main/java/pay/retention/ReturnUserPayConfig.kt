/*
 * Stores, per account name, the end time and last show time of the returning-user pay dialog in
 * the return_usr_pay_config_kv store, reading through one shared handle and writing each change
 * through a freshly applied editor.
 */
package pay.retention

import android.content.SharedPreferences
import app.cache.MmkvStore
import com.torbedor.read.welriria.account.api.requireAccount

/**
 * 支付配置本地缓存
 */
internal object ReturnUserPayConfig : MmkvStore() {
    private val prefs = openPreferences("return_usr_pay_config_kv")

    private fun editReturnUsrConfig(block: SharedPreferences.Editor.() -> Unit) {
        with(openEditor("return_usr_pay_config_kv")) {
            block()
            applyEditor(this)
        }
    }

    fun clearReturnUsrExpiredTime() = editReturnUsrConfig { remove("key_pay_returning_usr_dialog_expiredtime${requireAccount().name}") }

    /** 回归用户弹窗到期时间 */
    fun getReturnUsrExpiredTime(): Long = prefs.getLong("key_pay_returning_usr_dialog_expiredtime${requireAccount().name}", 0)

    /** 上次回归用户弹窗的时间 */
    fun getReturnUsrDialogTime(): Long = prefs.getLong("key_pay_returning_usr_dialog_time${requireAccount().name}", 0)

    /**
     * A missing or non-positive end time counts as expired, as does any end time already passed;
     * RetentionPayConfig.canShowRetentionPay only proceeds when this is true.
     */
    fun isReturnUsrPayExpired(): Boolean = getReturnUsrExpiredTime().let { it <= 0 || System.currentTimeMillis() > it }

    /** 保存回归用户弹窗到期时间 */
    fun saveReturnUsrExpiredTime(expiredTime: Long) = editReturnUsrConfig { putLong("key_pay_returning_usr_dialog_expiredtime${requireAccount().name}", expiredTime) }

    /** 保存上次回归用户弹窗的时间 */
    fun saveReturnUsrDialogTime() = editReturnUsrConfig { putLong("key_pay_returning_usr_dialog_time${requireAccount().name}", System.currentTimeMillis()) }
}
