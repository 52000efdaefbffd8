/*
 * Draws the core player UI inside a Box: a vertical pager of player pages, the guide layer and, in
 * fullscreen, a keep-play effect plus a series label. The pager state, view model, immerse state,
 * picture-in-picture controller and scope are supplied at construction and passed down to the page
 * and guide composables. Scrolling is governed by the view model's user-scroll flag and also by
 * the blockUpwardScroll modifier, which receives the current touch slop.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.VerticalPager
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalViewConfiguration
import androidx.compose.ui.unit.dp
import app.flowstate.ImmerseState
import app.unlock.LordeRexEpisodeVodUI
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.PipController
import kotlinx.coroutines.CoroutineScope

/**
 * 播放器内容渲染器
 * 负责渲染 Pager、引导层、标签等核心 UI
 */
internal class PlayerContentRenderer(
    private val viewModel: PvLordeRexPlayerViewModel,
    private val pagerState: PagerState,
    private val immerseState: ImmerseState,
    private val pipController: PipController,
    private val scope: CoroutineScope,
) {
    @Composable
    fun BoxScope.renderPlayerContent() {
        val userEnabled = viewModel.isUserScrollEnabled

        VerticalPager(
            state = pagerState,
            modifier = Modifier
                .fillMaxSize()
                .blockUpwardScroll(
                    viewModel = viewModel,
                    slop = LocalViewConfiguration.current.touchSlop
                ),
            userScrollEnabled = userEnabled,
        ) { index ->
            PlayerPage(
                viewModel = viewModel,
                pipController = pipController,
                pagerState = pagerState,
                scope = scope,
                page = index,
            )
        }


        // 引导层
        PlayerGuide(
            viewModel = viewModel,
            immerseState = immerseState,
        )

        // 保持播放效果
        if (viewModel.isFullscreenEnabled) {
            // Keyed on Unit, this effect starts once when fullscreen becomes enabled and is
            // cancelled when fullscreen turns off or the renderer leaves composition.
            LaunchedEffect(Unit) {
                viewModel.keepPlayEffect()
            }
        }

        // 标题标签
        if (viewModel.isFullscreenEnabled && !pipController.isInPipMode) {
            // The tag comes from the cached item for the current page. If that item is not an
            // episode item or has no series, koTag is null and seriesLabel receives null.
            val koTag = (viewModel.getCachedAd(pagerState.currentPage) as? LordeRexEpisodeVodUI)
                ?.lordeRex
                ?.koTag

            // Padding is applied after the top system-bar inset, so the label sits 80dp below the
            // status bar and 16dp from the start edge, whatever the bar's height.
            Box(
                modifier = Modifier
                    .windowInsetsPadding(WindowInsets.systemBars.only(WindowInsetsSides.Top))
                    .padding(start = 16.dp, top = 80.dp),
                contentAlignment = Alignment.TopStart
            ) {
                seriesLabel(koTag)
            }
        }
    }
}
