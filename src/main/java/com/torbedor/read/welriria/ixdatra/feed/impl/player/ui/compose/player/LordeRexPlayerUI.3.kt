package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player

import android.content.Context
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.component.EpisodesCover
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.component.conditionalBlurDefault
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.PipController
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.getPipStateLocal
import app.pip.RemoteActionsInfo
import app.player.compose.PlayerControls
import playtime.PvDurationTracker
import app.theme.AppTypography2
import app.theme.StringRes2
import app.theme.ThemeColors
import app.unlock.LordeRexEpisodeVodUI

private val translucentWhite = Color(0xD9FFFFFF)

@Composable
fun LordeRexUnlock(a: LordeRexEpisodeVodUI, model: PvLordeRexPlayerViewModel, z1: Boolean) {
    val immerseState = rememberImmerseState()
    val pipController = getPipStateLocal().current
    val density = LocalDensity.current
    // The navigation bar inset comes in pixels and is converted to dp, so a 24dp bar gives a
    // bottom space of 53 + 24 = 77dp.
    val navBarHeight = with(density) { WindowInsets.navigationBars.getBottom(density).toDp() }
    // No bottom spacer while in picture-in-picture
    val bottomSpace = if (pipController.isInPip) 0.dp else 53.dp + navBarHeight
    Box(Modifier.fillMaxSize()) {
        val feeTemplate2 = model.feeTemplate2
        // When the fee template targets this same episode, only the blurred cover is drawn, with
        // no bottom spacer.
        if (feeTemplate2?.episode?.isSameEpisode(a) == true) {
            EpisodesCover(a, Modifier.conditionalBlurDefault(true), contentScale = ContentScale.Fit)
        } else {
            Column(Modifier.fillMaxSize()) {
                Box(Modifier.fillMaxWidth().weight(1f)) {
                    // Landscape covers are fitted so the whole frame shows. Portrait covers are
                    // cropped to fill the box.
                    if (a.isLandscape) {
                        EpisodesCover(a, contentScale = ContentScale.Fit)
                    } else {
                        EpisodesCover(a, contentScale = ContentScale.Crop)
                    }
                }
                // The black spacer reserves the area under the cover for the bottom controls and
                // the navigation bar.
                Spacer(Modifier.fillMaxWidth().height(bottomSpace).background(Color.Black))
            }
        }
        if (z1) {
            AnimatedVisibility(
                visible = !immerseState.isImmersive || model.shouldKeepControlsVisible(),
                enter = fadeIn(),
                exit = fadeOut()
            ) {
                Box(Modifier.fillMaxSize()) {
                    renderBottomControls(a, model, true, true)
                }
            }
        }
    }
}

private fun handleUnlockResult(
    z: Boolean, model: PvLordeRexPlayerViewModel, index: Int, a: LordeRexEpisodeVodUI, tracker: PvDurationTracker,
    pipController: PipController, context: Context, controls: PlayerControls
) {
    // When z is false, no recycling, tracking or PiP update happens.
    if (z) {
        model.recycleDistantViews(index)

        model.setTrackingItem(a)
        model.setListener(tracker)

        // Remote actions are built only when none are set yet, so existing actions are kept. A
        // null player counts as not playing.
        if (pipController.status.actions.isEmpty()) {
            val player = controls.controller.player()
            pipController.status = RemoteActionsInfo(
                "重组完成，但action 为null", buildRemoteActions(context, player?.isPlaying() == true)
            )
        }
    }
}

private fun isStateTrue(state: MutableState<Boolean>): Boolean = state.value

private fun PlayerControls.setUnlockEnabled() {
    isFullScreen = true
}

private fun (() -> Unit).runAction() = this()

@Composable
private fun LordeRexUnlockInPip(a: LordeRexEpisodeVodUI, z1: Boolean) {
    val pipController = getPipStateLocal().current
    // SideEffect runs after every successful composition, so the pay mask state is pushed to the
    // PiP controller on each recomposition.
    SideEffect {
        showPayMaskInPip(z1, pipController)
    }
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        EpisodesCover(a, contentScale = ContentScale.Fit)

        // This layer is drawn over the cover, beneath the hint text.
        Box(Modifier.fillMaxSize().background(ThemeColors.current().background))
        Text(
            text = stringResource(StringRes2.pipLockedHint),
            modifier = Modifier.align(Alignment.Center).fillMaxWidth(0.8f),
            color = ThemeColors.current().primaryText,
            textAlign = TextAlign.Center,
            style = AppTypography2.current().body,
        )
    }
}
