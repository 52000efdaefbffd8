/*
 * Describes where playback is driven from: either the full player, backed by a view model and
 * pager state, or a single recommendation-feed item. Both sit behind one interface that exposes
 * the series, pause and resume callbacks and the playback position. The player variant reads every
 * value from its view model. The feed variant takes its callbacks as constructor values and reads
 * the series and index from its item.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player

import androidx.compose.foundation.pager.PagerState

import app.unlock.LordeRexEpisodeVodUI

import com.torbedor.read.welriria.ixdatra.feed.api.bean.PvLordeRex

sealed interface PlayerSource {
    val series: PvLordeRex?
    val pausePlayback: (() -> Unit)?
    val resumePlayback: (() -> Unit)?
    val currentIndex: Int
    val totalCount: Int

    data class PvPlayerSource(
        val viewModel: PvLordeRexPlayerViewModel,
        val playerPagerState: PagerState
    ) : PlayerSource {
        override val series: PvLordeRex?
            get() = viewModel.series
        override val pausePlayback: (() -> Unit)
            get() = ::pausePlayer
        override val resumePlayback: (() -> Unit)
            get() = ::resumePlayer
        override val currentIndex: Int
            get() = viewModel.playingIndex
        override val totalCount: Int
            get() = viewModel.episodeTotal

        /**
         * The fee template, when present, is hidden before the view model pauses, and resumePlayer
         * shows it again before resuming. A null template is skipped, and the pause or resume
         * still happens.
         */
        private fun pausePlayer() {
            viewModel.feeTemplate?.setVisible(false)
            viewModel.pausePlayback()
        }

        private fun resumePlayer() {
            viewModel.feeTemplate?.setVisible(true)
            viewModel.resumePlayback()
        }
    }

    data class PvRecFeedSource(
        val item: LordeRexEpisodeVodUI,
        val visible: Boolean,
        val onNavigateToPlayer: (
            episodeVod: LordeRexEpisodeVodUI,
            initialIndex: Int,
        ) -> Unit,
        val requestRecommend: suspend (id: String) -> List<PvLordeRex>,
        val onRecommendClick: (PvLordeRex) -> Unit,
        override val pausePlayback: (() -> Unit)?,
        override val resumePlayback: (() -> Unit)?
    ) : PlayerSource {
        override val series: PvLordeRex
            get() = item.lordeRex
        override val currentIndex: Int
            get() = item.episode.order
        /**
         * Fixed at 0 for a feed item, so unlike the player variant it gives no upper bound for
         * currentIndex.
         */
        override val totalCount: Int
            get() = 0

    }
}
