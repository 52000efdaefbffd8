package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player

import androidx.lifecycle.viewModelScope
import app.flowstate.ImmerseState
import app.unlock.LordeRexEpisodeVodUI
import com.bytedance.playerkit.player.source.MediaSource
import com.bytedance.playerkit.player.volcengine.VolcEngineStrategy
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Handles a settled pager page: when the page changed it is recorded and the episodes of it
 * and its neighbours are loaded if needed; media sources are then preloaded and background
 * work for the page is started.
 */
private class PageChangeCollector(
    private val model: PvLordeRexPlayerViewModel,
    private val immerse: ImmerseState
) {
    /**
     * Only a page other than the recorded episode order counts as a change. Settling again on the
     * same page skips recording and loading, but still refreshes preloads and background work.
     */
    suspend fun onPageChanged(index: Int) {
        if (model.getEpisodeOrderValue() != index) {
            model.setQuality(index)
            model.setLoadingState(false)
            if (!immerse.isImmerse) {
                immerse.scheduleEnterImmerse()
            }
            // Loads the current page first, then the next, then the previous. Each is skipped when
            // its page has no series pair or needs no load.
            ensureEpisodeIfNeed(model, index, index)
            ensureEpisodeIfNeed(model, index, index + 1)
            ensureEpisodeIfNeed(model, index, index - 1)
        }
        VolcEngineStrategy.setMediaSourcesAsync {
            buildMediaSources(model, index).filterNotNull()
        }
    }
}

private suspend fun ensureEpisodeIfNeed(
    model: PvLordeRexPlayerViewModel,
    pageIndex: Int,
    ensurePageIndex: Int
) {
    val pair = model.getPageSeriesPair(ensurePageIndex) ?: return
    val (lordeRexId, order) = pair
    if (!model.needsEpisodeLoad(lordeRexId, order)) return
    // pageIndex only feeds this log reason.
    val reason = "切换剧集时自动加载剧集，pageIndex: $pageIndex，ensurePageIndex: $ensurePageIndex，lordeRexId: $lordeRexId，order: $order"
    model.loadEpisode(lordeRexId, order, reason = reason)
}

// Media sources of the previous page, the given page and the two pages after it.
private fun buildMediaSources(model: PvLordeRexPlayerViewModel, pageIndex: Int): List<MediaSource?> {
    // For example, page 5 gives pages 4, 5, 6 and 7. A page without a vod entry or with an empty
    // play URL yields null.
    val indices = listOf(-1, 0, 1, 2)
    return indices.map { offset ->
        val page = pageIndex + offset
        (model.getCachedAd(page) as? LordeRexEpisodeVodUI)
            ?.takeIf { it.playUrl.isNotEmpty() }
            ?.mediaSource
    }
}
