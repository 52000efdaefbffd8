package app.download

import kotlinx.coroutines.Job

/**
 * 下载任务与协程 Job 的绑定容器
 *
 * @property task 下载任务标识
 * @property job 与该下载任务关联的协程 [Job]
 */
class DownloadTaskJob(
    val task: EpisodeDownloadKey,
    val job: Job
)
