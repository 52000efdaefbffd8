package task

import kotlinx.coroutines.CoroutineDispatcher

interface BackgroundTask {

    val key: String

    val dispatcher: CoroutineDispatcher

    fun getTags(): Array<out String>

    /**
     * Interval between successive runs of runTask, in milliseconds.
     */
    fun getIntervalMillis(): Long

    fun cancelTask(taskKey: String)

    suspend fun runTask()

}
