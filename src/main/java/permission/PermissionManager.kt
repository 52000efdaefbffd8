package permission

import android.app.Activity
import android.content.Context
import com.hjq.permissions.OnPermissionCallback
import com.torbedor.read.welriria.router.api.PvIProvider
import com.torbedor.read.welriria.router.api.PvRouter

/**
 * 通知权限：查询通知是否可用、申请通知权限、打开系统设置。The many query names all answer the same
 * question (are notifications enabled), and the request names all start the same system request.
 */
interface PermissionManager : PvIProvider {

    fun isNotificationEnabled(context: Context): Boolean

    fun hasPermission(permission: String): Boolean

    fun canShowFullIntent(context: Context): Boolean

    /** Asks for the notification permission; the callback gets the user's answer. */
    fun requestNotificationPermission(callback: OnPermissionCallback)

    /** Reports the pending request, if any, as granted. */
    fun onPermissionGranted()

    fun openAppSettings()

    /** Notifications can only be turned off by the user: opens the app's notification settings. */
    fun disableNotifications()

    /** Results arrive through the activity result registry, so nothing is left to do here. */
    fun onRequestPermissionsResult(activity: Activity, requestCode: Int, permissions: Array<String>, grantResults: IntArray) {}

    fun isGranted(context: Context): Boolean = isNotificationEnabled(context)

    fun isPermissionGranted(context: Context): Boolean = isNotificationEnabled(context)

    fun hasPermission(context: Context): Boolean = isNotificationEnabled(context)

    fun hasPermissionImpl(context: Context): Boolean = isNotificationEnabled(context)

    fun hasNotifyPermission(context: Context): Boolean = isNotificationEnabled(context)

    fun hasNotificationPermission(context: Context): Boolean = isNotificationEnabled(context)

    fun areNotificationsEnabled(context: Context): Boolean = isNotificationEnabled(context)

    fun checkNotificationPermission(context: Context): Boolean = isNotificationEnabled(context)

    fun isNotificationAllowed(context: Context): Boolean = isNotificationEnabled(context)

    fun needShowNotificationGuide(context: Context): Boolean = !isNotificationEnabled(context)

    fun requestPermission(callback: OnPermissionCallback) = requestNotificationPermission(callback)

    fun requestPermissions(callback: OnPermissionCallback) = requestNotificationPermission(callback)

    fun requestCallback(callback: OnPermissionCallback) = requestNotificationPermission(callback)

    fun setPermissionCallback(callback: OnPermissionCallback) = requestNotificationPermission(callback)

    /** The one PermissionManager of the process, from the route. */
    object PermissionManagerHolder {
        @get:JvmName("instance")
        val instance: PermissionManager? by lazy {
            PvRouter.getInstance().getProvider("/main/permission_module/permission_manager_helper") as? PermissionManager
        }

        @JvmStatic
        fun get(): PermissionManager? = instance

        @JvmStatic
        fun getInstance(): PermissionManager? = instance

        fun obtain(): PermissionManager? = instance
    }

    companion object {
        val holder: PermissionManagerHolder
            get() = PermissionManagerHolder

        @JvmStatic
        fun get(): PermissionManager? = PermissionManagerHolder.instance

        @JvmStatic
        fun getInstance(): PermissionManager? = PermissionManagerHolder.instance
    }
}
