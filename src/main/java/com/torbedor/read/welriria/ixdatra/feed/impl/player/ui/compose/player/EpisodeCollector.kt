/*
 * Turns each emitted snapshot of per-episode data into paged selection items for the episode menu.
 * Every emission builds one SelectionEpisodeUI for each order from 1 to targetEpisodeCount. Each
 * item gets a mode code from the series' startChargePoint, the view model's unlocked order and its
 * download count. The list is then split into pages of 30 and pushed to the adapter. Only the
 * first emission also moves the ViewPager to the page that holds the current episode.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player

import com.torbedor.read.welriria.ixdatra.feed.api.bean.PvLordeRex
import app.ui.binding.PlayerTabsBinding
import app.flowstate.EpisodeUi
import app.unlock.SelectionEpisodeUI
import kotlinx.coroutines.flow.FlowCollector
import app.unlock.EpisodeIdentity

internal class EpisodeCollector(
    private val series: PvLordeRex,
    private val vm: PvLordeRexPlayerViewModel,
    private val pagerAdapter: m3.EpisodeAdapter,
    private val binding: PlayerTabsBinding
) : FlowCollector<Map<String, Any?>> {
    /**
     * Counts emissions per collector instance, so each new collector starts at zero and
     * repositions the pager once.
     */
    private var emitCount = 0

    override suspend fun emit(value: Map<String, Any?>) {
        // Post-increment means the first emission sees 0. A wrap past Int.MAX_VALUE turns the
        // counter negative, and the check below throws.
        val index = emitCount++
        if (index < 0) {
            throw ArithmeticException("Index overflow has happened")
        }
        val unlockStartOrder = series.startChargePoint
        val unlockedOrder = vm.unlockedEpisodeOrder(series.seriesId)
        val list = (1..series.targetEpisodeCount).map { episodeOrder ->
            val mode = when {
                episodeOrder < unlockStartOrder -> 2
                vm.getDownloadCount() == 1 -> 4
                episodeOrder < unlockedOrder -> 3
                else -> 1
            }
            // A missing key or a value of another type falls back to a new EpisodeUi for this
            // series and order.
            val ui = value[PvLordeRexPlayerViewModel.episodeKey(series.seriesId, episodeOrder)] as? EpisodeIdentity
                ?: EpisodeUi(series.seriesId, episodeOrder)
            val isPlaying = episodeOrder == vm.currentEpisode && series.seriesId == vm.currentSeriesId
            SelectionEpisodeUI(ui, isPlaying, vm.getDownloadCount(), mode)
        }
        // Example: 65 episodes become pages of 30, 30 and 5, which lines up with the 30-episode
        // tab ranges.
        pagerAdapter.setItems(list.chunked(30))
        pagerAdapter.notifyDataSetChanged()
        // 首次收到数据时定位到当前集所在页
        if (index == 0) {
            // Integer division puts episodes 1–30 on page 0 and 31 on page 1. Smooth scrolling is
            // off, so the jump is immediate.
            binding.viewPager.setCurrentItem((vm.currentEpisode - 1) / 30, false)
        }
    }
}
