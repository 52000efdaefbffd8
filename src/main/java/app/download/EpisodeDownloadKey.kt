package app.download

/**
 * 下载任务标识
 * 封装了所属短剧 ID、集数顺序以及任务创建时间。
 *
 * @property lordeRexId 短剧唯一标识 ID
 * @property episodeOrder 剧集在短剧中的顺序/集数
 * @property createTime 下载任务创建时间戳（毫秒），默认为对象创建时的系统时间
 */
data class EpisodeDownloadKey(
    val lordeRexId: String,
    val episodeOrder: Int,
    val createTime: Long = System.currentTimeMillis()
) {
    /**
     * 获取下载任务的组合标识键
     * 格式为 "lordeRexId_episodeOrder"。
     */
    val key: String
        get() = "${lordeRexId}_${episodeOrder}"

    /**
     * Only the text form is overridden. createTime still takes part in equals and hashCode, so
     * keys for one episode differ across creation times. Compare key for identity.
     */
    override fun toString(): String {
        return "PvSubtitleDownloadTask(lordeRexId=$lordeRexId, episodeOrder=$episodeOrder, createTime=$createTime)"
    }
}
