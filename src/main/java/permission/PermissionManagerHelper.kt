/*
 * Answers notification queries from NotificationManagerCompat and asks for POST_NOTIFICATIONS
 * through a one-shot launcher. A request keeps its callback in pending; the registry result or
 * onPermissionGranted takes it out and clears it, so the callback is answered at most once, by
 * whichever comes first.
 */
package permission

import android.Manifest
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import app.ActivityStack
import app.AppLaunchInfo
import com.hjq.permissions.OnPermissionCallback

/**
 * PermissionManager behind the route: the system notification switch answers the queries, and the
 * request goes to the top activity's result registry (Android 13 and later; before that there is
 * no runtime permission and the switch is the answer).
 */
class PermissionManagerHelper : PermissionManager {

    /**
     * Holds one waiting callback; a new request replaces it, and the replaced one is never
     * answered.
     */
    private var pending: OnPermissionCallback? = null

    override fun isNotificationEnabled(context: Context): Boolean =
        NotificationManagerCompat.from(context).areNotificationsEnabled()

    override fun hasPermission(permission: String): Boolean =
        ContextCompat.checkSelfPermission(AppLaunchInfo.getApplication(), permission) == PackageManager.PERMISSION_GRANTED

    /**
     * canUseFullScreenIntent exists only from API 34, so earlier versions answer true; a missing
     * NotificationManager counts as false.
     */
    override fun canShowFullIntent(context: Context): Boolean =
        Build.VERSION.SDK_INT < 34 || context.getSystemService(NotificationManager::class.java)?.canUseFullScreenIntent() == true

    override fun requestNotificationPermission(callback: OnPermissionCallback) {
        val permissions = listOf(Manifest.permission.POST_NOTIFICATIONS)
        val activity = ActivityStack.getInstance().topActivity as? ComponentActivity
        if (Build.VERSION.SDK_INT < 33 || activity == null) {
            if (isNotificationEnabled(AppLaunchInfo.getApplication())) {
                callback.onGranted(permissions, true)
            } else {
                // The flag is true only when an activity was found, which here means an older
                // Android version.
                callback.onDenied(permissions, activity != null)
            }
            return
        }
        pending = callback
        lateinit var launcher: ActivityResultLauncher<String>
        // lateinit lets the result lambda reach its own launcher, so it unregisters itself after
        // the first result.
        launcher = activity.activityResultRegistry.register(
            "notification_permission",
            ActivityResultContracts.RequestPermission()
        ) { granted ->
            launcher.unregister()
            // If onPermissionGranted has already answered, pending is null and this result is
            // dropped.
            val waiting = pending ?: return@register
            pending = null
            if (granted) {
                waiting.onGranted(permissions, true)
            } else {
                // The flag is the negation of shouldShowRequestPermissionRationale, read after the
                // denial.
                waiting.onDenied(permissions, !activity.shouldShowRequestPermissionRationale(permissions[0]))
            }
        }
        launcher.launch(permissions[0])
    }

    override fun onPermissionGranted() {
        // Answers the waiting callback as granted without asking the system; clearing pending
        // makes the later registry result be ignored.
        val waiting = pending ?: return
        pending = null
        waiting.onGranted(listOf(Manifest.permission.POST_NOTIFICATIONS), true)
    }

    override fun openAppSettings() {
        val app = AppLaunchInfo.getApplication()
        // Starting an activity from the application context needs FLAG_ACTIVITY_NEW_TASK, since
        // that context has no task of its own.
        app.startActivity(
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + app.packageName))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }

    override fun disableNotifications() {
        val app = AppLaunchInfo.getApplication()
        // EXTRA_APP_PACKAGE tells the notification settings page which app to show.
        app.startActivity(
            Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                .putExtra(Settings.EXTRA_APP_PACKAGE, app.packageName)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }
}
