package app.task

/**
 * 任务调度接口。
 */
interface TaskScheduler {

    /**
     * 提交一次性任务，失败时抛出异常。
     *
     * @param task 待执行任务，若为 [app.cancel.Cancelable] 实现类则支持取消标记
     * @param delayMs 延迟毫秒数
     */
    fun schedule(task: Runnable, delayMs: Long)

    /** 提交一次性任务（立即执行），内部 catch 异常返回 true/false */
    fun tryExecute(task: Runnable): Boolean = kotlin.runCatching { execute(task) }.isSuccess

    /** 提交一次性任务（立即执行并抛出异常） */
    fun execute(task: Runnable) = schedule(task, 0L)

    /** 延迟提交任务，内部 catch 异常返回 true/false */
    fun trySchedule(task: Runnable, delayMs: Long): Boolean =
        kotlin.runCatching { schedule(task, delayMs) }.isSuccess

    /** 取消指定任务 */
    fun cancel(task: Runnable)
}
