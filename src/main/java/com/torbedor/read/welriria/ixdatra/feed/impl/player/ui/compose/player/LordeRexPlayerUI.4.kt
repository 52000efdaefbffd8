package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.pager.PagerState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import com.bytedance.playerkit.player.volcengine.VolcScene
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.component.EpisodesCover
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.component.PlayerView
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.component.conditionalBlurDefault
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.component.rememberPlayerState
import app.InstallSourceUtil
import app.flowstate.LordeRexPagerLambda
import app.player.compose.PlayerControls
import app.theme.AppTypography2
import app.theme.ThemeColors
import app.unlock.LordeRexEpisodeVodUI

// Episode page player: shows the cover while isLoadControl is set, plays only on the
// current page and stops playback otherwise.
@Composable
private fun LordeRexUnlockWithBlurPlayer(
    pagerState: PagerState,
    index: Int,
    item: LordeRexEpisodeVodUI,
    viewModel: PvLordeRexPlayerViewModel,
    isLoadMore: Boolean
) {
    val context = LocalContext.current
    val immerseState = getImmerseState()
    val coroutineScope = rememberCoroutineScope()
    val playerControls: PlayerControls = rememberPlayerState {
        createVideoView(viewModel, context, item)
    }
    val setTextValue = remember { mutableStateOf("") }

    val isLoadControl = remember { mutableStateOf(true) }

    val speed = viewModel.getProgressRatio()
    // Keyed on the ratio read during composition, so the player speed is reapplied whenever that
    // value changes.
    LaunchedEffect(speed) {
        playerControls.controller.player()?.setSpeed(viewModel.getProgressRatio())
    }

    // SideEffect runs after every successful composition, so the pager lambda sees the latest
    // page, controls and item.
    SideEffect(
        LordeRexPagerLambda(
            pagerState,
            index,
            playerControls,
            viewModel,
            item,
            coroutineScope
        )
    )

    val isSlideEnabled = viewModel.isSlideEnabled()
    // Keyed on the slide flag, so this reruns only when it flips. Only the visible page reacts:
    // slide enabled pauses it, slide disabled resumes it.
    LaunchedEffect(isSlideEnabled) {
        if (pagerState.currentPage == index) {
            if (viewModel.isSlideEnabled()) {
                playerControls.controller.pausePlayback()
            } else {
                playerControls.controller.startPlayback()
            }
        }
    }

    // Re-keyed on item, so a new item drops the old listener and registers one that can clear
    // isLoadControl.
    DisposableEffect(item) {
        addVideoViewListenerEffect(
            playerControls,
            item,
            index,
            isLoadControl,
            this
        )
    }

    Box(
        modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart
    ) {
        if (readFlag(isLoadControl)) {
            // The cover is blurred when this episode's index is greater than the series order for
            // its series id.
            EpisodesCover(
                item,
                Modifier.conditionalBlurDefault(item.getEpisodeIndex() > viewModel.getSeriesOrder(item.getSeriesId())),
                ContentScale.Fit
            )
        }
        if (pagerState.currentPage == index && item.getPlayUrl().isNotEmpty()) {
            PlayerView(VolcScene.mapScene(1), playerControls, item, viewModel.getTotalEpisodes(), {
                bindPlayerView(viewModel, isLoadControl, playerControls, setTextValue, this)
            }, immerseState.isImmerse(), viewModel.getSeriesById()[item.getSeriesId()])
        } else {
            // Any page that is not current, or whose item has no play URL, stops its player on
            // every composition, so only one page keeps playing.
            playerControls.controller.stopPlayback()
        }
        // The overlay text is shown only once the install source is resolved; its value comes from
        // setTextValue, which the PlayerView binding can update.
        if (InstallSourceUtil.sourceResolved){
            val text = getTextValue(setTextValue)
            val textStyle = AppTypography2.current().overlayTextStyle()
            Text(
                modifier = Modifier.align(Alignment.TopEnd)
                    .windowInsetsPadding(WindowInsets.systemBars.only(WindowInsetsSides.Top)),
                text = text,
                color = ThemeColors.current().overlayTextColor(),
                style = textStyle
            )
        }

        if (isLoadMore) {
            PlayerInteractionAnim(this, immerseState, item, viewModel)
        }
    }
}
