/*
 * A cold-launch task that runs its block once all of its dependency keys have reported in. The
 * manager reads intervalMillis as the count of unfinished dependencies. It calls cancelTask once
 * for each finished dependency and launches runTask when the count reaches zero.
 */
package com.torbedor.read.welriria.cold.launch

import android.os.Process
import android.os.SystemClock
import com.torbedor.read.welriria.PvLOG
import task.BackgroundTask
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import java.util.concurrent.CountDownLatch

/**
 * 冷启动任务
 */
class PvRunnableColdLaunchTask(
        override val key: String,
        override val dispatcher: CoroutineDispatcher,
        dependTasks: Array<String>,
        val priority: Int,
        private val block: suspend PvRunnableColdLaunchTask.() -> Unit
) : BackgroundTask {

    override val tags: Array<String> = dependTasks

    private var cancelled = false

    // 等待依赖任务完成
    private val dependsLatch = CountDownLatch(tags.size)

    // 标记本任务完成
    private val doneLatch = CountDownLatch(1)

    // 尚未完成的依赖任务数
    override val intervalMillis: Long
        get() = dependsLatch.count

    /**
     * taskKey is not checked; each call removes one pending dependency.
     */
    override fun cancelTask(taskKey: String) {
        dependsLatch.countDown()
    }

    override suspend fun runTask() {
        if (dispatcher != Dispatchers.Main) {
            // Sets the Linux priority of the current thread. The default of 5 is lower than the
            // normal priority of 0.
            Process.setThreadPriority(priority)
        }

        if (!cancelled) {
            runCatching {
                // await blocks the thread rather than suspending. When the manager launches the
                // task, the count is already zero, so the call returns at once, and runCatching
                // drops an interrupt.
                dependsLatch.await()
            }
        }
        if (cancelled) {
            doneLatch.countDown()
            return
        }
        var startTime = 0L
        if (PvColdLaunchMgr.isDebug()) {
            PvLOG.logDebug("cold_launch_task", "任务【$key】$cancelled 开始")
            startTime = SystemClock.uptimeMillis()
        }
        block.invoke(this)
        if (PvColdLaunchMgr.isDebug()) {
            PvLOG.logDebug("cold_launch_task", "任务【$key】 结束，耗时：${SystemClock.uptimeMillis() - startTime}")
        }
        doneLatch.countDown()
    }
}
