package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player

import app.unlock.LordeRexEpisodeVodUI
import com.torbedor.read.welriria.ixdatra.feed.impl.player.manager.PvDrmManager

/**
 * 相邻页 DRM 刷新器.
 *
 * 触发后一集和前一集的 DRM 检测。
 */
internal class AdjacentDrmRefresher(private val viewModel: PvLordeRexPlayerViewModel, private val index: Int) {
    suspend operator fun invoke() {
        // 仅刷新相邻页（+1/-1）
        val next = viewModel.getCachedAd(index + 1)
        // The next episode is refreshed before the previous one. A neighbour at index + 1 or index
        // − 1 is refreshed only if it is a LordeRexEpisodeVodUI; any other value is skipped.
        if (next is LordeRexEpisodeVodUI) PvDrmManager.validateAndRefreshDrm(next.mediaSource)
        val prev = viewModel.getCachedAd(index - 1)
        if (prev is LordeRexEpisodeVodUI) PvDrmManager.validateAndRefreshDrm(prev.mediaSource)
    }
}
