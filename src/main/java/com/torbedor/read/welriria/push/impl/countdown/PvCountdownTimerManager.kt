/*
 * Keeps at most one CountDownTimer per notification id in a shared concurrent map. startCountdown
 * replaces any existing timer for the id, cancelCountdown removes and cancels one, and cancelAll
 * cancels every entry and then clears the map. NotificationCountdownTimer also removes its own
 * entry when it finishes.
 */
package com.torbedor.read.welriria.push.impl.countdown

import android.os.CountDownTimer
import com.torbedor.read.welriria.PvLOG
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object PvCountdownTimerManager {
    internal val timers = ConcurrentHashMap<Int, CountDownTimer>()

    fun getTimer(notificationId: Int): CountDownTimer? {
        return timers[notificationId]
    }

    fun startCountdown(notificationId: Int, countdownSeconds: Int) {
        // The timer is built and started inside this Main-dispatched coroutine, so its ticks run
        // on the main looper. The call returns before the timer exists.
        GlobalScope.launch(Dispatchers.Main) {
            cancelCountdown(notificationId)

            // Long multiplication keeps large second counts from overflowing Int; e.g. 3,000,000 s
            // becomes 3,000,000,000 ms.
            val timer = NotificationCountdownTimer(notificationId, countdownSeconds * 1000L)
            timers[notificationId] = timer
            timer.start()
            PvLOG.logDebug(
                "push_PvCountdownTimerManager",
                "【倒计时Timer】启动: notificationId=$notificationId, seconds=$countdownSeconds, 当前活动倒计时数=${timers.size}"
            )

        }
    }

    /** 取消单个 Timer */
    fun cancelCountdown(notificationId: Int) {
        val timer = timers.remove(notificationId)
        if (timer != null) {
            timer.cancel()
            PvLOG.logDebug(
                "push_PvCountdownTimerManager",
                "【倒计时Timer】停止: notificationId=$notificationId, 剩余活动倒计时=${timers.size}"
            )
        }
    }

    /** 取消所有 Timer */
    fun cancelAll() {
        // The size is read before clearing, so the final log reports how many timers were
        // cancelled.
        val size = timers.size
        timers.forEach { (notificationId, timer) ->
            timer.cancel()
            PvLOG.logDebug("push_PvCountdownTimerManager", "【倒计时Timer】停止: notificationId=$notificationId")
        }
        timers.clear()
        PvLOG.logDebug("push_PvCountdownTimerManager", "【倒计时Timer】已停止所有倒计时，共 ${size} 个")

    }
}
