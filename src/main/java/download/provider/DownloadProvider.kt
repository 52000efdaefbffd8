/*
 * Declares the download service that other modules look up through the router. It covers queueing
 * series, starting episode downloads at a given quality and language, and querying stored tasks,
 * episodes and series ranges. It also lets callers observe series, episodes and task state as
 * flows.
 */
package download.provider

import app.model.DownloadState
import app.model.DownloadTaskInfo
import com.torbedor.read.welriria.router.api.PvIProvider
import com.torbedor.read.welriria.router.api.insOrNull
import com.torbedor.read.welriria.ixdatra.feed.api.bean.PvLordeRex
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharedFlow

interface DownloadProvider : PvIProvider {

    suspend fun loadEpisodes(): List<DownloadTaskInfo>
    suspend fun addToDownloads(lordeRex: PvLordeRex)
    fun observeSeries(): Flow<List<PvLordeRex>>
    fun observeTasks(): SharedFlow<DownloadState>
    suspend fun isDownloaded(lordeRexId: String, userId: String): Boolean
    suspend fun getEpisode(lordeRexId: String, episodeOrder: Int): DownloadTaskInfo?
    suspend fun startDownload(
        lordeRex: PvLordeRex,
        episodeOrders: List<Int>,
        qualityRes: Int,
        languageId: Int,
    ): List<DownloadTaskInfo>

    fun observeEpisodes(): Flow<List<DownloadTaskInfo>>
    suspend fun getSeriesRange(
        lordeRexId: String,
        startOrder: Int,
        endOrder: Int,
        userId: String,
    ): PvLordeRex?

    companion object {
        // Returns null when the router has no implementation at the download module path, so every
        // caller must handle a missing provider.
        fun getInstance(): DownloadProvider? {
            return insOrNull(DownloadProvider::class, "/main/download_module/DownloadProvider")
        }
    }
}
