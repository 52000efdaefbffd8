/*
 * Runs cold-launch tasks in dependency order. configure runs the caller's registrations, then
 * sortTasks maps each key to the tasks waiting on it and seeds readyQueue with tasks that wait on
 * nothing. dispatchTaskList then launches each ready task on its own dispatcher. When a task ends,
 * onTaskFinished counts down every waiting task, enqueues those with no pending dependency and
 * dispatches again. The maps and the queue are shared state of this object, and the two
 * synchronized methods lock it while task coroutines change the queue.
 */
package com.torbedor.read.welriria.cold.launch

import com.torbedor.read.welriria.PvLOG
import task.BackgroundTask
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.util.Arrays

/**
 * 冷启动任务管理器
 */
object PvColdLaunchMgr {

    /**
     * Shown only in the header of the debug sort log.
     */
    private var label: String? = ""
    // 调试开关：开启时校验循环依赖并输出排序日志
    private var debug = true

    // 启动任务列表
    private val tasks = mutableMapOf<String, BackgroundTask>()

    // 依赖某个任务的所有任务
    private val dependents = mutableMapOf<String, MutableList<BackgroundTask>>()

    // 记录没有依赖并已经准备好可以执行的任务。
    private val readyQueue = ArrayDeque<String>()

    /**
     * 添加任务
     */
    private fun addTask(task: BackgroundTask) {
        // A repeated key throws IllegalStateException, and the first task stays registered.
        if (tasks.containsKey(task.key)) {
            error("启动任务中，存在重复任务")
        }
        tasks[task.key] = task
    }

    /**
     * 注册任务
     */
    fun registerTask(
            key: String,
            dispatcher: CoroutineDispatcher = Dispatchers.IO,
            depends: Array<String> = emptyArray(),
            priority: Int = 5,
            block: suspend PvRunnableColdLaunchTask.() -> Unit
    ) {
        addTask(
                PvRunnableColdLaunchTask(
                        key = key,
                        dispatcher = dispatcher,
                        dependTasks = depends,
                        priority = priority,
                        block = block
                )
        )
    }

    /**
     * 调度任务列表
     */
    @Synchronized
    private fun dispatchTaskList() {
        while (readyQueue.isNotEmpty()) {
            val task = tasks[readyQueue.removeFirst()]
            if (task != null) {
                // If runTask throws, onTaskFinished is not reached, so tasks waiting on this one
                // are never enqueued.
                GlobalScope.launch(task.dispatcher) {
                    task.runTask()
                    onTaskFinished(task)
                }
            }
        }
    }

    /**
     * 任务排序
     */
    private fun sortTasks() {
        // 统计结果,采用 "拓扑排序" 算法
        val queue = if (debug) ArrayDeque<String>() else null
        val needs = if (debug) mutableMapOf<String, Long>() else null

        tasks.forEach { (_, task) ->
            if (!dependents.containsKey(task.key)) {
                // Every task gets an entry even with no dependents, so the !! lookups in
                // onTaskFinished and the debug pass always find a list.
                dependents[task.key] = mutableListOf()
            }
            needs?.put(task.key, task.intervalMillis)
            if (task.intervalMillis == 0L) {
                readyQueue.addLast(task.key)
                queue?.add(task.key)
            } else {
                // 记录依赖关系
                task.tags.forEach {
                    if (!dependents.containsKey(it)) {
                        dependents[it] = mutableListOf()
                    }
                    dependents[it]!!.add(task)
                }
            }
        }

        if (debug) {
            val result = mutableListOf<String>()
            // A Kahn-style pass over a copy of the counts, leaving the real latches untouched.
            // With A free, B on A, and C on A and B, the counts A0 B1 C2 give the order A, B, C.
            while (queue!!.isNotEmpty()) {
                val key = queue.removeFirst()
                result.add(key)
                dependents[key]!!.forEach {
                    needs!!.put(it.key, needs[it.key]!! - 1)
                    if (needs[it.key] == 0L) {
                        queue.add(it.key)
                    }
                }
            }

            // 出现循环依赖抛出异常
            if (result.size != tasks.size) {
                // Tasks whose count is still above zero are listed here, whether they sit in a
                // cycle or wait on a key that was never registered.
                val tips = StringBuilder()
                needs!!.forEach {
                    if (it.value > 0) {
                        tips.append("${it.key},")
                    }
                }
                error("启动任务中，出现了循环依赖：$tips")
            }
            PvLOG.logDebug("cold_launch_task", "################################")
            PvLOG.logDebug("cold_launch_task", "#  【$label】冷启动任务排序结果")
            result.forEach {
                PvLOG.logDebug("cold_launch_task", "#  【$it】==> ${Arrays.toString(tasks[it]!!.tags)}")
            }
            PvLOG.logDebug("cold_launch_task", "################################")
        }
    }

    fun isDebug() = debug

    /**
     * 任务完成
     */
    @Synchronized
    fun onTaskFinished(task: BackgroundTask) {
        val key = task.key
        // 通知依赖此任务的任务，依赖全部完成后加入就绪队列
        dependents[key]!!.forEach {
            it.cancelTask(key)
            // intervalMillis drops by one per finished dependency. C, waiting on A and B, becomes
            // ready only after the second of them ends.
            if (it.intervalMillis == 0L) {
                readyQueue.addLast(it.key)
            }
        }
        dispatchTaskList()
    }

    /**
     * 配置自定义的任务，进行初始化
     */
    fun configure(block: PvColdLaunchMgr.() -> Unit) {
        block.invoke(this)
        sortTasks()
        dispatchTaskList()
    }
}
