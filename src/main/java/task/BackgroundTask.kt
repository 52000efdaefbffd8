/*
 * Contract for a keyed, tagged background job with its dispatcher, millisecond interval and
 * cancellation.
 */
package task

import kotlinx.coroutines.CoroutineDispatcher

interface BackgroundTask {

    val key: String

    val dispatcher: CoroutineDispatcher

    val tags: Array<out String>

    val intervalMillis: Long

    fun cancelTask(taskKey: String)

    suspend fun runTask()

}
