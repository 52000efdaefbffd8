package app.download.model

import app.model.DownloadTaskInfo
import com.torbedor.read.welriria.ixdatra.feed.api.bean.PvLordeRex

/**
 * 短剧和下载任务的组合类
 */
data class LordeRexTask(
    val lordeRex: PvLordeRex,
    val task: DownloadTaskInfo
) {
    /**
     * Prints the name PvTaskWithLordeRex rather than the class name.
     */
    override fun toString(): String {
        return "PvTaskWithLordeRex(lordeRex=${lordeRex}, task=${task})"
    }
}
