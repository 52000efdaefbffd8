/*
 * Captures the pager state and series data at construction and renders a two-page horizontal pager
 * at a fixed height given in pixels. Page 0 shows SeriesDetailPanel in vertical mode. Page 1 shows
 * showSeriesDetail with the drag callbacks passed straight through, so whoever supplies them owns
 * the offset they move.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Density
import com.torbedor.read.welriria.ixdatra.feed.api.bean.PvLordeRex
import com.torbedor.read.welriria.ixdatra.feed.impl.viewmodel.PvLordeRexInteractionViewModel

/**
 * ContentAdaptiveHorizontalPager 内的 [HorizontalPager]：第 0 页为详情面板，第 1 页为剧集详情。
 */
internal class HorizontalPagerLambda(
    private val state: PagerState,
    private val density: Density,
    private val height: Int,
    private val flag: Boolean,
    private val source: PlayerSource,
    private val recFlag: Boolean,
    private val series: PvLordeRex,
    private val viewModel: PvLordeRexInteractionViewModel,
    private val list: List<PvLordeRex>,
    private val listFlag: Boolean,
    private val seriesIndex: Int,
    private val onDismiss: () -> Unit,
    private val onDragOffsetChange: (Float) -> Unit,
    private val onDragEnd: () -> Unit,
    private val onStateChange: (Boolean) -> Unit,
) {
    /**
     * The inner call passes state and modifier, so it resolves to the Compose library
     * HorizontalPager, not to this parameterless member.
     */
    @Composable
    fun HorizontalPager() {
        // height is a pixel count, converted to dp through density before it is used as the pager
        // height.
        HorizontalPager(
            state = state,
            modifier = Modifier.height(with(density) { height.toDp() }),
        ) { page ->
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.TopStart,
            ) {
                // True if flag is set, or if the source is PvRecFeedSource and recFlag is set;
                // flag false, PvRecFeedSource and recFlag true gives true, while another source
                // with recFlag true gives false.
                val flag2 = flag || (source is PlayerSource.PvRecFeedSource && recFlag)
                // Any page index other than 0 or 1 leaves the Box empty.
                when (page) {
                    0 -> SeriesDetailPanel(series, source, viewModel, list, listFlag, isVertical = true)
                    // Here listFlag is flag2, not the constructor's listFlag used on page 0, and
                    // onStateChange is passed as onDragStarted.
                    1 -> showSeriesDetail(
                        series = series,
                        seriesIndex = seriesIndex,
                        source = source,
                        onDismiss = onDismiss,
                        isVertical = true,
                        listFlag = flag2,
                        onDragDelta = onDragOffsetChange,
                        onDragStopped = onDragEnd,
                        onDragStarted = onStateChange,
                    )
                }
            }
        }
    }
}
