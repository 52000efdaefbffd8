/*
 * Keeps a process-wide registry of active notification countdowns keyed by notification id, and
 * drives refreshes through AlarmManager broadcasts to the update receiver. startCountdown stores
 * the build data, sets an alarm five seconds ahead and hands the seconds to the timer manager.
 * stopCountdown and stopAll undo those three steps. getRemainingText and isFinished only compare
 * the stored end time with the wall clock.
 */
package countdown

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import app.AppLaunchInfo
import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.push.impl.countdown.PvCountdownTimerManager
import com.torbedor.read.welriria.push.impl.countdown.PvCountdownUpdateReceiver
import java.util.concurrent.ConcurrentHashMap

object CountdownManager {

    /**
     * Concurrent so start, stop and reads on different threads need no extra lock; an id missing
     * here reads as finished with text "00:00".
     */
    val countdowns = ConcurrentHashMap<Int, PvNotificationBuildData>()

    private fun cancelAlarm(context: Context, notificationId: Int) {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as? AlarmManager
        if (alarmManager == null) {
            PvLOG.logError("push_PvCountdownManager", "【倒计时】无法获取 AlarmManager")
            return
        }
        val intent = Intent(context, PvCountdownUpdateReceiver::class.java).apply {
            action = "com.torbedor.read.welriria.push.ACTION_UPDATE_COUNTDOWN"
            putExtra("notification_id", notificationId)
        }
        // Action, component and request code must equal those in scheduleAlarm or the cancel
        // matches nothing; extras are ignored in that match.
        val pendingIntent = PendingIntent.getBroadcast(
            context,
            notificationId,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        alarmManager.cancel(pendingIntent)
        // Cancelling the PendingIntent itself also drops it from the system, so a later lookup
        // cannot reuse it.
        pendingIntent.cancel()
        PvLOG.logDebug("push_PvCountdownManager", "【倒计时】已取消闹钟: notificationId=$notificationId")
    }

    private fun scheduleCountdown(context: Context, notificationId: Int) {
        scheduleAlarm(context, notificationId)
    }

    fun getRemainingText(notificationId: Int): String {
        val data = countdowns[notificationId] ?: return "00:00"
        val now = System.currentTimeMillis()
        val remainingMillis = data.endTimeMillis - now
        if (remainingMillis <= 0) return "00:00"
        // Integer division truncates, e.g. 90,999 ms gives 90 s and "01:30"; minutes are not
        // capped at 59, so 3,700 s shows "61:40".
        val remainingSeconds = (remainingMillis / 1000).toInt()
        val minutes = remainingSeconds / 60
        val seconds = remainingSeconds % 60
        return String.format("%02d:%02d", minutes, seconds)
    }

    fun isFinished(notificationId: Int): Boolean {
        val data = countdowns[notificationId] ?: return true
        val now = System.currentTimeMillis()
        // Reaching the end time exactly already counts as finished.
        return now >= data.endTimeMillis
    }

    /**
     * Using the notification id as request code means scheduling again for the same id replaces
     * its earlier alarm rather than adding one.
     */
    fun scheduleAlarm(context: Context, notificationId: Int) {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as? AlarmManager
        if (alarmManager == null) {
            PvLOG.logError("push_PvCountdownManager", "【倒计时】无法获取 AlarmManager")
            return
        }

        val intent = Intent(context, PvCountdownUpdateReceiver::class.java).apply {
            action = "com.torbedor.read.welriria.push.ACTION_UPDATE_COUNTDOWN"
            putExtra("notification_id", notificationId)
        }

        val pendingIntent = PendingIntent.getBroadcast(
            context,
            notificationId,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        // The update receiver fires again five seconds from now
        val triggerTime = System.currentTimeMillis() + 5000

        // On Android 12 and later, exact alarms need the permission that canScheduleExactAlarms
        // reports; without it the inexact set() is used, which the system may delay.
        try {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
                if (alarmManager.canScheduleExactAlarms()) {
                    alarmManager.setExactAndAllowWhileIdle(
                        AlarmManager.RTC_WAKEUP,
                        triggerTime,
                        pendingIntent
                    )
                } else {
                    alarmManager.set(
                        AlarmManager.RTC_WAKEUP,
                        triggerTime,
                        pendingIntent
                    )
                }
            } else {
                alarmManager.setExactAndAllowWhileIdle(
                    AlarmManager.RTC_WAKEUP,
                    triggerTime,
                    pendingIntent
                )
            }
        } catch (e: SecurityException) {
            // If the exact call still throws SecurityException, one inexact attempt is made before
            // giving up with a log.
            try {
                alarmManager.set(
                    AlarmManager.RTC_WAKEUP,
                    triggerTime,
                    pendingIntent
                )
                PvLOG.logWarn("push_PvCountdownManager", "【倒计时】权限异常，使用 set() 降级方案: notificationId=$notificationId $e")
            } catch (fallbackError: Exception) {
                PvLOG.logErrorWithThrowable("push_PvCountdownManager", "【倒计时】安排更新失败: notificationId=$notificationId", fallbackError)
            }
        } catch (e: Exception) {
            PvLOG.logErrorWithThrowable("push_PvCountdownManager", "【倒计时】安排更新失败: notificationId=$notificationId", e)
        }
    }

    fun startCountdown(notificationId: Int, data: PvNotificationBuildData) {
        val context = AppLaunchInfo.getApplication()
        // Stored before scheduling so the entry exists when the alarm fires; a repeated id
        // overwrites the data and reschedules.
        countdowns[notificationId] = data

        // Throws NullPointerException if no application is available, after the data has already
        // been stored.
        scheduleCountdown(context!!, notificationId)
        PvCountdownTimerManager.startCountdown(
            notificationId,
            data.notification.count_down
        )

        PvLOG.logDebug("push_PvCountdownManager", "【倒计时】启动: notificationId=$notificationId, seconds=${data.notification.count_down}, 当前活动倒计时数=${countdowns.size}")
    }

    fun stopAll() {
        val context = AppLaunchInfo.getApplication()
        val count = countdowns.size
        // Each stored id gets its alarm cancelled before the map is cleared, since cancelAlarm
        // needs the id.
        countdowns.keys.forEach { notificationId ->
            cancelAlarm(context!!, notificationId)
        }
        countdowns.clear()
        PvCountdownTimerManager.cancelAll()
        PvLOG.logDebug("push_PvCountdownManager", "【倒计时】已停止所有倒计时，共 $count 个")
    }

    fun stopCountdown(notificationId: Int) {
        val context = AppLaunchInfo.getApplication()
        countdowns.remove(notificationId)
        cancelAlarm(context!!, notificationId)
        PvCountdownTimerManager.cancelCountdown(notificationId)
        PvLOG.logDebug("push_PvCountdownManager", "【倒计时】停止: notificationId=$notificationId, 剩余活动倒计时数=${countdowns.size}")
    }
}
