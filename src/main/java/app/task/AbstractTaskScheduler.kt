/*
 * Base TaskScheduler that routes schedule and cancel through dispatch, which sets a Cancelable
 * task's flag and calls runNow with exceptions swallowed.
 */
package app.task

import app.cancel.Cancelable

/**
 * 任务调度器基类。
 * 提供 [cancel] 等通用能力，子类只需实现两个抽象方法。
 */
abstract class AbstractTaskScheduler : TaskScheduler {

    /**
     * 在每次调度和取消任务时调用，由子类实现；抛出的异常会被忽略。
     */
    protected abstract fun runNow(task: Runnable)

    /**
     * 按延迟提交任务，由子类实现。
     */
    protected abstract fun scheduleDelayed(task: Runnable, delayMs: Long)

    /**
     * 若任务是 [Cancelable]，注入取消标志；随后委托 [runNow]。
     */
    private fun dispatch(task: Runnable, isCancel: Boolean) {
        (task as? Cancelable)?.let { runCatching { it.setCancelled(isCancel) } }
        runCatching { runNow(task) }
    }

    override fun schedule(task: Runnable, delayMs: Long) {
        dispatch(task, false)
        // Runs after dispatch clears the flag; unlike dispatch, its exceptions propagate, which
        // trySchedule turns into false.
        scheduleDelayed(task, delayMs)
    }

    override fun cancel(task: Runnable) {
        dispatch(task, true)
    }
}
