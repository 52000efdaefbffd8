/*
 * Rebuilds the episode download grid on every emitted map of episode data. It creates one
 * selection item per target episode, pads the list with blanks up to a multiple of 30, then
 * refreshes the whole adapter. Each item combines the map's data, whether it is the current
 * episode, and the live status and progress of any download task held by the view model. Only the
 * first emission scrolls to the current episode.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player

import adapter.EpisodeAdapter
import androidx.compose.runtime.MutableState
import androidx.recyclerview.widget.RecyclerView
import com.torbedor.read.welriria.ixdatra.feed.api.bean.PvLordeRex
import com.torbedor.read.welriria.ixdatra.feed.impl.player.bean.PvDownloadEpisodeSelectionUI
import app.unlock.EpisodeIdentity
import app.unlock.SelectInfo
import app.unlock.selectedCount
import app.flowstate.EpisodeUi
import kotlinx.coroutines.flow.FlowCollector

/**
 * 剧集列表收集器。
 */
class EpisodeListCollector(
    private val adapter: EpisodeAdapter,
    private val series: PvLordeRex,
    private val recyclerView: RecyclerView,
    private val model: PvLordeRexPlayerViewModel,
    private val selectInfo: MutableState<SelectInfo>,
) : FlowCollector<Map<String, @JvmSuppressWildcards Any>> {
    private var emitCount: Int = 0

    override suspend fun emit(emap: Map<String, @JvmSuppressWildcards Any>) {
        // Post-increment, so the first emission sees 0; once the counter wraps past Int.MAX_VALUE
        // the value turns negative and an exception is thrown.
        val count = emitCount++
        if (count < 0) {
            throw ArithmeticException("Index overflow has happened")
        }
        // Captured before the adapter list is replaced, so fallbackStatus receives the previous
        // items.
        val items = adapter.items
        // For example, 75 target episodes leave a remainder of 15, so 15 blank strings follow and
        // the list holds 90 items. A count of 60 adds no padding, and a count of 0 yields an empty
        // list.
        val remainder = series.targetEpisodeCount % 30
        val newItems =
            (1..series.targetEpisodeCount).map { index ->
                val data =
                    emap[PvLordeRexPlayerViewModel.episodeKey(series.seriesId, index)] as? EpisodeIdentity
                        ?: EpisodeUi(series.seriesId, index)
                val item = model.getDownloadTask(index)
                val isSelected = index == model.currentEpisode
                val downloadCount = model.getDownloadCount()
                // A task's current status takes priority; only episodes without a task or status
                // value use fallbackStatus.
                val status =
                    item?.statusFlow()?.value?.let { PvDownloadEpisodeSelectionUI.toUiStatus(it) }
                        ?: fallbackStatus(items, index, selectInfo)
                return@map (
                    PvDownloadEpisodeSelectionUI(data, isSelected, downloadCount, status)
                        .apply {
                            item?.progressFlow()?.value?.let { progress = it.progress }
                        }
                )
            } +
                // 末尾补空字符串占位，凑满 30 的倍数
                List(if (remainder > 0) 30 - remainder else 0) { "" }
        this.adapter.items = newItems
        this.adapter.notifyDataSetChanged()
        if (count == 0) {
            // Episodes are numbered from 1, so episode 5 sits at adapter position 4.
            this.recyclerView.scrollToPosition(this.model.currentEpisode - 1)
            selectInfo.setSelectionPair(selectionCounts(adapter.items))
        }
        if (getSelectInfo(selectInfo).selectedCount >= 0) {
            selectInfo.setSelectionPair(selectionCounts(adapter.items))
        }
    }
}
