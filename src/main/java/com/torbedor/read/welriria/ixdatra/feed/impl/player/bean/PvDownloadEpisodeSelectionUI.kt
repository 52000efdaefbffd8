/*
 * Wraps one episode identity with its selection and download state for the episode picker, plus a
 * mutable download progress. The companion maps a download task's status onto this class's
 * narrower status enum. displayType derives a display code from the wrapped identity: for a
 * LordeRexEpisodeVodUI it is the episode's unlockType, and for a placeholder it is 4 or 1, chosen
 * by vipStatus.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.bean

import com.torbedor.read.welriria.download.api.model.PvIDownloadTask
import app.unlock.EpisodeIdentity
import app.unlock.LordeRexEpisodeVodUI

/**
 * 用于选集 UI 层的实体，基于 [EpisodeIdentity] 和 [status] 组合而成.
 *
 * 主要借助 [EpisodeIdentity] 来获取 unlockType 并展示
 * */
data class PvDownloadEpisodeSelectionUI(
    val data: EpisodeIdentity,
    val isPlaying: Boolean,
    val vipStatus: Int,
    var status: PvStatus
) {

    enum class PvStatus {
        UNSELECT, // 该集未选中
        SELECTED, // 该集已选中
        DOWNLOAD_WAITING, // 该集已选中，且正在等待下载中
        DOWNLOAD_RUNNING, // 该集已选中，且正在下载中
        DOWNLOAD_SUSPENDED, // 该集已选中，且已暂停下载
        DOWNLOAD_SUCCESS, // 该集已选中，且下载成功
        DOWNLOAD_FAILURE, // 该集已选中，且下载失败
    }

    object Payload { object Marker; object Stub }

    companion object {

        /**
         * Groups task states into four download states. PvINIT and WAITING both give
         * DOWNLOAD_WAITING, and SUSPENDING, SUSPENDED and CANCELING all give DOWNLOAD_SUSPENDED.
         * It never returns UNSELECT or SELECTED.
         */
        fun toUiStatus(status: PvIDownloadTask.PvStatus) =
            when (status) {
                PvIDownloadTask.PvStatus.PvINIT -> {
                    PvStatus.DOWNLOAD_WAITING
                }

                PvIDownloadTask.PvStatus.WAITING -> {
                    PvStatus.DOWNLOAD_WAITING
                }

                PvIDownloadTask.PvStatus.RUNNING -> {
                    PvStatus.DOWNLOAD_RUNNING
                }

                PvIDownloadTask.PvStatus.SUSPENDING -> {
                    PvStatus.DOWNLOAD_SUSPENDED
                }

                PvIDownloadTask.PvStatus.SUSPENDED -> {
                    PvStatus.DOWNLOAD_SUSPENDED
                }

                PvIDownloadTask.PvStatus.CANCELING -> {
                    PvStatus.DOWNLOAD_SUSPENDED
                }

                PvIDownloadTask.PvStatus.COMPLETED -> {
                    PvStatus.DOWNLOAD_SUCCESS
                }

                PvIDownloadTask.PvStatus.ERROR -> {
                    PvStatus.DOWNLOAD_FAILURE
                }
            }

    }

    /**
     * Declared outside the primary constructor, so it is not part of equals, hashCode or copy. A
     * copied instance starts again at 0.
     */
    var progress: Float = 0F

    val displayType: Int
        get() = when (data) {
            is LordeRexEpisodeVodUI -> {
                // Falls back to 1 when either the episode or its unlockType is null.
                data.episode?.unlockType ?: 1
            }

            is PvEpisodesItemPlaceholderData -> {
                // Only vipStatus decides here. A value of 1 gives 4, and any other value, such as
                // 0, gives 1.
                if (vipStatus == 1) 4 else 1
            }

            else -> 1
        }
}
