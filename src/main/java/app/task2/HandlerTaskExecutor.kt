/*
 * Schedules tasks on a given Handler's Looper; the secondary constructor wraps a Looper in a new
 * Handler.
 */
package app.task2

import android.os.Handler
import android.os.Looper
import app.task.AbstractTaskScheduler

/**
 * 基于Handler实现的任务管理器
 * 优点：
 * 1. 自定义Looper线程运行
 */
open class HandlerTaskExecutor(
    val handler: Handler
) : AbstractTaskScheduler() {
    constructor(looper: Looper) : this(Handler(looper))

    private fun isOnHandlerThread(): Boolean {
        return Looper.myLooper() == handler.looper
    }

    override fun runNow(task: Runnable) {
        handler.removeCallbacks(task)
    }

    override fun scheduleDelayed(task: Runnable, delayMs: Long) {
        // Zero or negative delays run inline when already on the handler's thread and are posted
        // otherwise. For example, a delay of 0 from another thread still queues the task.
        if (delayMs > 0) {
            handler.postDelayed(task, delayMs)
        } else {
            if (isOnHandlerThread()) {
                task.run()
            } else {
                handler.post(task)
            }
        }
    }
}
