/*
 * Declares the push-notification contract: SDK setup, checking and reporting the notification
 * permission, uploading the push token, opening the settings screen and querying registration.
 */
package push2

import android.content.Context
import com.torbedor.read.welriria.router.api.PvIProvider
import com.torbedor.read.welriria.router.api.insOrNull

//推送
interface PushProvider : PvIProvider {

    /**推送SDK初始化**/
    fun initialize()

    /**通知权限是否开启**/
    fun isNotificationEnabled(context: Context): Boolean

    /**上报通知权限状态**/
    fun uploadOpenNotificationPermission(force: Boolean = false, result: ((Boolean) -> Unit)? = null)

    /**获取推送token并上报**/
    fun requestPushToken()

    /**去开启通知 权限界面**/
    fun openNotificationSettings(context: Context)

    /**判断推送是否绑定**/
    fun isPushRegistered(): Boolean?

    companion object {
        // The result is nullable, so callers must handle the case where no provider is found at
        // this path.
        fun getInstance(): PushProvider? = insOrNull(PushProvider::class, "/main/module_push/push_provider")
    }

}
