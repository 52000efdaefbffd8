/*
 * Turns each pair of episode map and VIP status into the full list of selection items for the
 * episode grid, then hands that list to the adapter. For every episode number it picks an unlock
 * type, takes the episode from the map or creates a placeholder, and marks whether it is the one
 * playing. Episode data and the current position come from the view model behind the player
 * source. Only the first emission scrolls the grid to the current episode, and every emission ends
 * by calling onEpisodesLoaded.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player

import adapter.EpisodeAdapter
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torbedor.read.welriria.ixdatra.feed.api.bean.PvLordeRex
import app.flowstate.EpisodeUi
import kotlinx.coroutines.flow.FlowCollector
import app.unlock.EpisodeIdentity
import app.unlock.SelectionEpisodeUI

/**
 * 剧集数据收集器
 */
internal class EpisodesCollector(
    private val series: PvLordeRex,
    private val playerSource: PlayerSource,
    private val adapter: EpisodeAdapter,
    private val recyclerView: RecyclerView,
    private val onEpisodesLoaded: () -> Unit
) : FlowCollector<Pair<Map<String, Any?>, Int>> {

    private var emitIndex = 0

    override suspend fun emit(value: Pair<Map<String, Any?>, Int>) {
        // Counts emissions so the first one can be told apart; the value turns negative only after
        // the Int counter wraps.
        val index = emitIndex++
        if (index < 0) {
            throw ArithmeticException("Index overflow has happened")
        }
        val (episodes, vipStatus) = value
        // Throws ClassCastException when the player source is not a PvPlayerSource.
        val vm = (playerSource as PlayerSource.PvPlayerSource).viewModel
        val chargeThreshold = series.startChargePoint
        val unlockPointer = vm.getSeriesOrder(series.seriesId)

        val list = ArrayList<SelectionEpisodeUI>(10)

        for (i in 1..series.targetEpisodeCount) {
            // Conditions are checked in order, for example with threshold 5, unlock pointer 8 and
            // status 0: episode 3 gives 2, episode 6 gives 3, episode 9 gives 1, while status 1
            // gives 4 from episode 5 on.
            val chargeStatus: Int = when {
                i < chargeThreshold -> 2
                vipStatus == 1 -> 4
                i < unlockPointer -> 3
                else -> 1
            }

            val key = PvLordeRexPlayerViewModel.episodeKey(
                series.seriesId,
                i
            )
            // Falls back to a new EpisodeUi when the key is absent or its value is not an
            // EpisodeIdentity.
            val ep = (episodes[key] as? EpisodeIdentity) ?: EpisodeUi(
                series.seriesId,
                i
            )

            // Both the episode number and the series must match, so the same number in another
            // series is not marked as playing.
            val isCurrentPlaying = (i == vm.currentEpisode &&
                    series.seriesId == vm.currentSeriesId())

            list.add(
                SelectionEpisodeUI(
                    data = ep,
                    isPlaying = isCurrentPlaying,
                    vipStatus = vipStatus,
                    defaultUnlockType = chargeStatus
                )
            )
        }

        adapter.setItems(list)
        adapter.notifyDataSetChanged()

        if (index == 0) {
            // Episodes are numbered from 1 but grid positions from 0, so episode 1 maps to
            // position 0.
            val scrollIndex = vm.currentEpisode - 1
            (recyclerView.layoutManager as? GridLayoutManager)
                ?.scrollToPositionWithOffset(scrollIndex, 0)
            // Repeats the scroll after the queued layout pass; the task also sets the grid's alpha
            // back to 1.
            recyclerView.post(ScrollToPositionTask(recyclerView, scrollIndex))
        }

        onEpisodesLoaded()
    }
}
