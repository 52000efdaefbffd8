package com.torbedor.read.welriria.download.api.model

import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.sync.Mutex

/**
 * 下载任务
 */
interface PvIDownloadTask {
    /**
     * 进度流
     * @return Flow<PvProgress>
     */
    fun progressFlow(): StateFlow<PvProgress>

    /**
     * 状态流
     * @return Flow<PvStatus>
     */
    fun statusFlow(): StateFlow<PvStatus>

    /**
     * 恢复任务，如果是暂停的话
     * @param async Boolean
     */
    suspend fun resume(async: Boolean = true)

    /**
     * 提交取消任务，状态流会出现一次 error 状态，错误码为-9995
     * @param async Boolean
     */
    suspend fun invalidateAndCancel(async: Boolean = true)

    /**
     * 获取任务key
     * @return String
     */
    val key: String

    fun clear()

    companion object {
        // Declared in the interface companion, so every task in the process shares this one lock.
        val mutex: Mutex = Mutex()
    }

    /**
     * A cancel has no status of its own and ends in ERROR with code -9995.
     */
    enum class PvStatus {
        PvINIT,
        WAITING,
        RUNNING,
        SUSPENDING,
        SUSPENDED,
        CANCELING,
        COMPLETED,
        ERROR
    }

    data class PvProgress(val progress: Float, val downloadedSize: Long, val totalSize: Long, val downloadSpeed: Long, val clock: Long)
}
