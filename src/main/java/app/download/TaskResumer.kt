package app.download

import com.ss.ttvideoengine.download.DownloadURLTask
import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.download.api.model.PvIDownloadTask
import com.torbedor.read.welriria.download.impl.service.PvVolcDownloadManager

/**
 * 下载任务恢复器
 *
 * 封装下载任务的恢复逻辑，统一处理异常并更新下载状态。
 */
object TaskResumer {

    /**
     * 恢复下载任务
     *
     * @param task 需要恢复的下载任务实例
     */
    @JvmStatic
    fun resumeTask(task: DownloadURLTask) {
        this.resumeTaskSafely(task)
    }

    /**
     * 安全恢复下载任务
     *
     * 在 try-catch 中调用 task.resume()，异常时通过 PvLOG 记录错误信息，
     * 并通过 PvVolcDownloadManager.updateStatus 将任务状态标记为 ERROR。
     *
     * @param task 需要恢复的下载任务实例
     */
    private fun resumeTaskSafely(task: DownloadURLTask) {
        // Only Exception is caught, so Errors from resume() still propagate. A failed resume is
        // logged and the task is marked ERROR rather than left in its earlier state.
        try {
            task.resume()
        } catch (ex: Exception) {
            PvLOG.logErrorWithThrowable(
                "PvLordeRexEpisodeDownloadTask",
                "【下载】恢复任务失败",
                ex
            )
            PvVolcDownloadManager.updateStatus(task, PvIDownloadTask.PvStatus.ERROR)
        }
    }
}
