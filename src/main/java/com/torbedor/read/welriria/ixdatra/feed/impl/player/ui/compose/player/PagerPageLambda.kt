/*
 * Wraps SeriesDetailPanel in a composable that always passes isVertical = false, using values
 * fixed at construction.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player

import androidx.compose.runtime.Composable
import com.torbedor.read.welriria.ixdatra.feed.api.bean.PvLordeRex
import com.torbedor.read.welriria.ixdatra.feed.impl.viewmodel.PvLordeRexInteractionViewModel

/**
 * ContentAdaptiveHorizontalPager 中的详情面板内容（isVertical = false）。
 */
internal class PagerPageLambda(
    private val series: PvLordeRex,
    private val source: PlayerSource,
    private val viewModel: PvLordeRexInteractionViewModel,
    private val list: List<PvLordeRex>,
    private val flag: Boolean,
) {
    /**
     * flag takes the argument position where HorizontalPagerLambda passes its listFlag for the
     * vertical panel.
     */
    @Composable
    fun Content() {
        SeriesDetailPanel(series, source, viewModel, list, flag, isVertical = false)
    }
}
