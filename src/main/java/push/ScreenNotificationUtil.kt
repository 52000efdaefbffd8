/*
 * Reads Android system services and secure settings to tell whether the screen is off or locked,
 * and whether notifications may show on the lock screen. Each check catches its own errors and
 * falls back to a fixed answer: false for the screen check, true for the lock-screen checks. The
 * public lock-screen check picks the legacy path or the Android 11+ path by SDK level, and both
 * paths read the Do Not Disturb policy's screen-off bit.
 */
package push

import android.app.KeyguardManager
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.os.PowerManager
import android.util.Log

/**
 * 推送检测工具类
 */
internal object ScreenNotificationUtil {
    private const val TAG = "push_util"

    /**
     * 获取推送 SDK 名称
     *
     * @param whichPushSDK 推送 ID
     * @return 推送 SDK 名称
     */
    fun getPushSdkName(whichPushSDK: Int): String? {
        // Any number outside 1 to 5, including 0, returns null.
        return when (whichPushSDK) {
            1 -> "Xiaomi"
            2 -> "HUAWEI"
            3 -> "Meizu"
            4 -> "OPPO"
            5 -> "vivo"
            else -> null
        }
    }

    /**
     * 判断屏幕是否息屏或锁屏
     */
    fun isScreenOffOrLocked(context: Context): Boolean {
        return runCatching {
            val powerManager = context.getSystemService(Context.POWER_SERVICE) as? PowerManager
            // A missing power service counts as screen on, and a missing keyguard service counts
            // as unlocked, so missing services push the result toward false.
            val isScreenOn = powerManager?.isInteractive ?: true

            val keyguardManager = context.getSystemService(Context.KEYGUARD_SERVICE) as? KeyguardManager
            val isLocked = keyguardManager?.isDeviceLocked ?: false

            // Example: screen on and locked gives true, screen off and unlocked gives true, and
            // only screen on and unlocked gives false.
            val result = !isScreenOn || isLocked

            Log.d(TAG, "【屏幕状态】isScreenOn=$isScreenOn, isLocked=$isLocked, result=$result")

            result
        }.getOrElse {
            Log.e(TAG, "【屏幕状态】检查屏幕状态失败", it)
            // On any exception the screen is treated as on and unlocked.
            false
        }
    }


    /**
     * 判断锁屏通知权限是否开启
     */
    fun canShowLockScreenNotifications(context: Context): Boolean {
        return runCatching {
            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE)
                    // This return leaves the whole function with false, so the true fallback below
                    // does not apply when the service is missing.
                    as? NotificationManager ?: return false

            // Below Android 11 (R) the legacy path decides.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                return@runCatching canShowOnLockScreenLegacy(notificationManager)
            }

            canShowOnLockScreenR(context, notificationManager)
        }.getOrElse {
            Log.e(TAG, "【锁屏通知】检查锁屏通知权限失败", it)
            // On failure the answer is true, so errors never report lock-screen display as
            // blocked.
            true
        }
    }

    /**
     * Android 10- 的锁屏判断
     */
    private fun canShowOnLockScreenLegacy(notificationManager: NotificationManager): Boolean {
        return try {
            val notificationPolicy = notificationManager.notificationPolicy
            if (notificationPolicy == null) {
                Log.d(TAG, "【锁屏通知】无勿扰策略，允许显示")
                return true
            }

            // 检查勿扰策略是否抑制显示
            @Suppress("DEPRECATION")
            val effects = notificationPolicy.suppressedVisualEffects
            // The screen-off bit is tested only from Android 9 (P). On older levels suppressed
            // stays false and the result is true; on Android 9 with the bit set the result is
            // false.
            @Suppress("DEPRECATION")
            val suppressed = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P &&
                    effects and NotificationManager.Policy.SUPPRESSED_EFFECT_SCREEN_OFF != 0

            val canShowOnLockScreen = !suppressed

            if (suppressed) {
                Log.d(TAG, "【锁屏通知】勿扰模式抑制了锁屏通知")
            } else {
                Log.d(TAG, "【锁屏通知】允许锁屏显示")
            }

            canShowOnLockScreen
        } catch (e: Exception) {
            Log.e(TAG, "【锁屏通知】检查 Android N-Q 锁屏通知失败", e)
            true
        }

    }

    /**
     * Android 11+ 的锁屏判断
     */
    private fun canShowOnLockScreenR(
        context: Context,
        notificationManager: NotificationManager,
    ): Boolean {
        // Called directly below R, this method returns true without reading anything.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            return true
        }

        return try {
            val notificationPolicy = notificationManager.notificationPolicy
            // A null policy skips the Do Not Disturb check and goes straight to the two settings.
            if (notificationPolicy != null) {
                @Suppress("DEPRECATION")
                val effects = notificationPolicy.suppressedVisualEffects
                @Suppress("DEPRECATION")
                val isLockScreenSuppressed =
                    effects and NotificationManager.Policy.SUPPRESSED_EFFECT_SCREEN_OFF != 0
                if (isLockScreenSuppressed) {
                    Log.d(TAG, "【锁屏通知】勿扰模式抑制了锁屏通知")
                    return false
                }
            }

            // 检查内容显示设置
            val showPrivateNotificationsOnLockScreen = android.provider.Settings.Secure.getInt(
                context.contentResolver,
                "lock_screen_allow_private_notifications",
                1  // 默认值为 1（允许显示私密内容）
            )

            // 检查系统设置
            val showNotificationsOnLockScreen = android.provider.Settings.Secure.getInt(
                context.contentResolver,
                "lock_screen_show_notifications",
                1  // 默认值为 1（允许显示）
            )

            // 只有当两个设置都允许时，才认为完全允许锁屏通知
            val canShowOnLockScreen =
                showPrivateNotificationsOnLockScreen == 1 && showNotificationsOnLockScreen == 1

            // Both settings default to 1 when absent. Example: private notifications set to 0 and
            // show notifications set to 1 gives false.
            if (!canShowOnLockScreen) {
                Log.d(TAG, "【锁屏通知】系统设置不允许锁屏显示通知")
            } else {
                Log.d(TAG, "【锁屏通知】允许锁屏显示")
            }

            canShowOnLockScreen
        } catch (e: Exception) {
            Log.e(TAG, "【锁屏通知】检查 Android R+ 锁屏通知失败", e)
            // Any exception in the Do Not Disturb check or the settings reads yields true, the
            // same fallback as the legacy path.
            true
        }
    }
}
