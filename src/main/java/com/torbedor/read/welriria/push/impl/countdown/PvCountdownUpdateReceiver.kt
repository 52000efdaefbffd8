/*
 * Handles the countdown update broadcast for one notification id. It ignores other actions and a
 * missing id. It stops countdowns whose CountdownManager record is gone, finished or dismissed.
 * Otherwise it reschedules the next alarm through CountdownManager.scheduleAlarm. Only when no
 * in-process timer is registered for the id in PvCountdownTimerManager does it also recompute the
 * remaining text from CountdownManager and push it to the notification. Any exception inside these
 * checks is logged, not rethrown.
 */
package com.torbedor.read.welriria.push.impl.countdown

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.CountDownTimer
import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.push.impl.PvPushManager
import countdown.CountdownManager

class PvCountdownUpdateReceiver : BroadcastReceiver() {

    companion object

    /**
     * Reads a possibly private field by reflection. A missing or inaccessible field yields null
     * after the stack trace is printed. The cast to T is unchecked because T is erased at runtime.
     */
    fun <T> readField(instance: Any?, clazz: Class<*>, fieldName: String): T? {
        try {
            val field = clazz.getDeclaredField(fieldName)
            field.isAccessible = true
            return field[instance] as? T
        } catch (e: NoSuchFieldException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        }
        return null
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent == null || intent.action != "com.torbedor.read.welriria.push.ACTION_UPDATE_COUNTDOWN") {
            return
        }

        // -1 is the default when the extra is absent, so a sent id of -1 is treated the same as no
        // id.
        val notificationId = intent.getIntExtra("notification_id", -1)
        if (notificationId == -1) {
            PvLOG.logError("push_PvCountdownUpdateReceiver", "【倒计时】收到更新广播但 notificationId 无效")
            return
        }

        try {
            val info = CountdownManager.countdowns[notificationId]
            if (info == null) {
                PvLOG.logWarn(
                    "push_PvCountdownUpdateReceiver",
                    "【倒计时】收到更新广播但倒计时信息不存在: notificationId=$notificationId"
                )
                CountdownManager.stopCountdown(notificationId)
                return
            }

            // The finished case writes 00:00 and stops without first checking whether the
            // notification is still showing.
            if (CountdownManager.isFinished(notificationId)) {
                // 倒计时结束
                PvPushManager.updateCountdownNotification(notificationId, "00:00")
                CountdownManager.stopCountdown(notificationId)
                PvLOG.logDebug("push_PvCountdownUpdateReceiver", "【倒计时】倒计时结束: notificationId=$notificationId")
                return
            }

            // 检查通知是否还存在
            if (!PvPushManager.isNotificationShowing(
                    context,
                    notificationId
                )
            ) {
                PvLOG.logDebug("push_PvCountdownUpdateReceiver", "$notificationId  push 已经清除了")
                CountdownManager.stopCountdown(notificationId)
                return
            }

            // A registered timer already rewrites the text on each tick, so this branch only keeps
            // the alarm chain going. The alarm is rescheduled in both branches.
            if (PvCountdownTimerManager.getTimer(notificationId) != null) {
                val cancel: Boolean? = CountDownTimer::class.java.let {
                    readField<Boolean>(
                        PvCountdownTimerManager.getTimer(notificationId), it,
                        "mCancelled"
                    )
                }
                // 当前timer正常不需要去计算

                // 定时管理器计算时间
                CountdownManager.scheduleAlarm(context!!, notificationId)
            } else {
                PvLOG.logDebug("push_PvCountdownUpdateReceiver", "timer 失效")

                // 从数据源重新计算剩余时间（保证准确性）
                // 倒计时未结束，更新通知显示
                val text = CountdownManager.getRemainingText(notificationId)
                PvPushManager.updateCountdownNotification(notificationId, text)
                PvLOG.logDebug(
                    "push_PvCountdownUpdateReceiver",
                    "【倒计时】更新显示: notificationId=$notificationId, text=$text"
                )

                // 调度下一次更新
                CountdownManager.scheduleAlarm(context!!, notificationId)
            }
        } catch (e: Exception) {
            PvLOG.logErrorWithThrowable(
                "push_PvCountdownUpdateReceiver",
                "【倒计时】更新倒计时失败: notificationId=$notificationId",
                e
            )
        }
    }
}
