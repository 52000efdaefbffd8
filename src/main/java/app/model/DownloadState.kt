package app.model

/**
 * 下载存储空间：可用字节数与总字节数。
 */
data class DownloadState(val availableSize: Long, val totalSize: Long)
