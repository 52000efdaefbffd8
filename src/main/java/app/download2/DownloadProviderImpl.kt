/*
 * Implements DownloadProvider by forwarding every call unchanged to PvDownloadProviderObj, with no
 * logic or state of its own. It is tagged with a router path and module name.
 */
package app.download2

import app.model.DownloadState
import app.model.DownloadTaskInfo
import com.torbedor.read.welriria.download.impl.provider.PvDownloadProviderObj
import com.torbedor.read.welriria.router.annotation.Module
import com.torbedor.read.welriria.router.annotation.Route
import com.torbedor.read.welriria.ixdatra.feed.api.bean.PvLordeRex
import download.provider.DownloadProvider
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow

@Route(path = "/main/download_module/DownloadProvider")
@Module("download_module")
class DownloadProviderImpl : DownloadProvider {
    /**
     * This references the PvDownloadProviderObj object instead of constructing one, so every
     * instance of this class shares the same delegate.
     */
    private val provider = PvDownloadProviderObj

    override fun observeSeries(): Flow<List<PvLordeRex>> {
        return provider.observeSeries()
    }

    /**
     * As a StateFlow, a new collector receives the current DownloadState right away instead of
     * waiting for a change.
     */
    override fun observeTasks(): StateFlow<DownloadState> {
        return provider.observeTasks()
    }

    override fun observeEpisodes(): Flow<List<DownloadTaskInfo>> {
        return provider.observeEpisodes()
    }

    override suspend fun loadEpisodes(): List<DownloadTaskInfo> {
        return provider.loadEpisodes()
    }

    override suspend fun getSeriesRange(
        lordeRexId: String,
        startOrder: Int,
        endOrder: Int,
        userId: String
    ): PvLordeRex? {
        // Arguments are passed by position. Swapping startOrder with endOrder, or lordeRexId with
        // userId, would still compile because each pair has the same type.
        return provider.getSeriesRange(
            lordeRexId,
            startOrder,
            endOrder,
            userId
        )
    }

    override suspend fun addToDownloads(lordeRex: PvLordeRex) {
        return provider.addToDownloads(lordeRex)
    }

    override suspend fun isDownloaded(lordeRexId: String, userId: String): Boolean {
        return provider.isDownloaded(lordeRexId, userId)
    }

    override suspend fun getEpisode(lordeRexId: String, episodeOrder: Int): DownloadTaskInfo? {
        return provider.getEpisode(lordeRexId, episodeOrder)
    }

    override suspend fun startDownload(
        lordeRex: PvLordeRex,
        episodeOrders: List<Int>,
        qualityRes: Int,
        languageId: Int
    ): List<DownloadTaskInfo> {
        // qualityRes and languageId are both Int, so passing them in the wrong order would compile
        // without error.
        return provider.startDownload(
            lordeRex,
            episodeOrders,
            qualityRes,
            languageId
        )
    }
}
