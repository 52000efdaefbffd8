package app.media

import java.io.File
import java.util.Date
import kotlin.time.Duration

/**
 * 媒体文件元数据
 * @param file 文件
 * @param mimeType 文件类型
 * @param sizeBytes 文件大小
 * @param usageFrequency 使用频率
 * @param pingTime ping 延时
 * @param downloadTime 下载时间
 * @param lastUsedTime 最后使用时间
 * @param createdAt 创建时间
 */
data class MediaFileMetadata(
    val file: File,
    val mimeType: String,
    val sizeBytes: Long,
    val usageFrequency: Long,
    val pingTime: Duration,
    val downloadTime: Duration,
    val lastUsedTime: Date,
    val createdAt: Date
)
