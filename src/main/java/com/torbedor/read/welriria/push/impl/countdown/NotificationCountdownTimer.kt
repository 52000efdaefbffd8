/*
 * Drives an in-process per-second countdown for one notification. Each tick rewrites the
 * notification text as minutes and seconds. The finish callback writes 00:00 and removes the
 * timer's entry from PvCountdownTimerManager.timers. If a tick finds the notification no longer
 * showing, it passes the id to CountdownManager.stopCountdown instead of updating.
 */
package com.torbedor.read.welriria.push.impl.countdown

import android.os.Build
import android.os.CountDownTimer
import app.AppLaunchInfo
import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.push.impl.PvPushManager
import countdown.CountdownManager

internal class NotificationCountdownTimer(
    private val notificationId: Int,
    private val totalMillis: Long
) :
    CountDownTimer(totalMillis, 1000) {
    override fun onFinish() {
        // 倒计时结束，更新通知为 00:00
        PvPushManager.updateCountdownNotification(notificationId, "00:00")
        PvLOG.logDebug("push_PvCountdownTimerManager", "【倒计时Timer】结束: notificationId=$notificationId")


        // 清理 Map 中的 Timer
        PvCountdownTimerManager.timers.remove(notificationId)
    }

    override fun onTick(millisUntilFinished: Long) {

        val pv = PvPushManager
        // 检查通知是否还存在
        if (pv.isNotificationShowing(
                AppLaunchInfo.application,
                notificationId
            )
        ) {
            val deviceModel =
                (Build.BRAND ?: "").lowercase()

            // On brand redmi, ticks in the first 3000 ms elapsed are skipped; e.g. totalMillis
            // 60000 and millisUntilFinished 58500 give 1500 elapsed, so there is no update.
            if (deviceModel == "redmi" && totalMillis - millisUntilFinished <= 3000) {
                return
            }
            // Integer division floors to whole seconds: 125900 ms gives 125 s, shown as 02:05.
            val totalSeconds = (millisUntilFinished / 1000).toInt()
            val minutes = totalSeconds / 60
            val seconds = totalSeconds % 60
            val text = String.format("%02d:%02d", minutes, seconds)

            pv.updateCountdownNotification(notificationId, text)
        } else {
            PvLOG.logDebug("push_PvCountdownTimerManager", "$notificationId  push 已经清除了")
            CountdownManager.stopCountdown(notificationId)
        }
    }
}
