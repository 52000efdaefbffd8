package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player

import android.content.Context
import android.view.View
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.lifecycle.LifecycleOwner
import analytics.PlayFirstFrameEvent
import app.flowstate.ImmerseState
import app.log.ClipboardDeeplinkManager
import app.player.compose.PlayerControls
import app.player.compose.PlayerEventRegistry
import app.unlock.LordeRexEpisodeVodUI
import com.bytedance.playerkit.player.event.InfoSubtitleChanged
import com.bytedance.playerkit.player.event.InfoTrackInfoReady
import com.bytedance.playerkit.player.source.Subtitle
import com.bytedance.playerkit.player.source.Track
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.PipController
import kotlinx.coroutines.N_2
import playtime.PvDurationTracker

@Composable
private fun PlayerInteractionAnim(
    scope: BoxScope,
    immerseState: ImmerseState,
    videoUi: LordeRexEpisodeVodUI,
    model: PvLordeRexPlayerViewModel
) {
    // The controls stay visible in immersive mode only while VIP unlock is enabled; otherwise they
    // fade out with immersion.
    AnimatedVisibility(
        visible = !immerseState.isImmerse || model.isVipUnlockEnabled,
        enter = fadeIn(),
        exit = fadeOut()
    ) {
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.TopStart,
        ) {
            renderBottomControls(videoUi, model, true, true)
        }
    }
}

private fun bindPlayerView(
    model: PvLordeRexPlayerViewModel,
    visibleState: MutableState<Boolean>,
    controls: PlayerControls,
    progressState: MutableState<Long>,
    playerEvents: PlayerEventRegistry
) {
    playerEvents.onSeekPosition { onPlayerTapped(model, visibleState, it) }
    playerEvents.onStarted { applySpeedOnStarted(controls, model, visibleState, it) }
    playerEvents.onStateCompleted { event -> onPlaybackCompleted(model, controls, event) }
    playerEvents.onProgressUpdate { onProgressUpdate(progressState, it) }
}


fun pagerScrollTo(
    pagerState: PagerState,
    index: Int,
    controls: PlayerControls,
    model: PvLordeRexPlayerViewModel,
    videoUi: LordeRexEpisodeVodUI,
    scope: N_2
) {
    // Only onPageChanged is called here; this function issues no pager scroll of its own.
    onPageChanged(pagerState, index, controls, model, videoUi, scope)
}

/**
 * Arguments are passed positionally, so their order here must match bindPlayerCallbacks exactly.
 */
fun setupPlayerScreen(
    enabled: Boolean,
    pipController: PipController,
    context: Context,
    scope: N_2,
    trackList: MutableState<List<Track>>,
    currentTrack: MutableState<Track?>,
    selectedTrack: MutableState<Track?>,
    pendingSubtitle: MutableState<Subtitle?>,
    loadingState: MutableState<Boolean>,
    unlockState: MutableState<Boolean>,
    videoUi: LordeRexEpisodeVodUI,
    model: PvLordeRexPlayerViewModel,
    controls: PlayerControls,
    speedState: MutableState<Float>,
    dialogVisible: MutableState<Boolean>,
    lifecycleOwner: LifecycleOwner,
    tipVisible: MutableState<Boolean>,
    durationTracker: PvDurationTracker?,
    pagerState: PagerState,
    currentIndex: MutableIntState,
    view: View?,
    sheetVisible: MutableState<Boolean>,
    playerEvents: PlayerEventRegistry
) = bindPlayerCallbacks(
    enabled,
    pipController,
    context,
    scope,
    trackList,
    currentTrack,
    selectedTrack,
    pendingSubtitle,
    loadingState,
    unlockState,
    videoUi,
    model,
    controls,
    speedState,
    dialogVisible,
    lifecycleOwner,
    tipVisible,
    durationTracker,
    pagerState,
    currentIndex,
    view,
    sheetVisible,
    playerEvents
)

private fun onSubtitleChanged(
    pendingSubtitle : MutableState<Subtitle?>,
    event: InfoSubtitleChanged
) {
    setPendingSubtitle(pendingSubtitle, event.current)
}

private fun onPlayerTapped(model: PvLordeRexPlayerViewModel, visibleState: MutableState<Boolean>, it: Long) {
    // Player opened through a deep link: enable auto play and report the event
    if (model.feedConfig.isOpenPlayByDeepLink() && !model.isLimitedDiscountShown) {
        model.autoPlayEnabled = true
        ClipboardDeeplinkManager.autoClearOpenVideoClip()
        // A missing feed id is reported as an empty string rather than null.
        PlayFirstFrameEvent(
            model.feedConfig.id
                .orEmpty(), model.feedConfig.source
        ).report(true)
    }
    // This runs on every call, whether or not the deep-link branch was taken, and the visible flag
    // is then cleared.
    model.reportSelectContentOnFirstFrame()
    setFlag(visibleState, false)
}


private fun onTrackInfoReady(
    controls: PlayerControls,
    trackListState: MutableState<List<Track>>,
    currentTrackState: MutableState<Track?>,
    selectedTrackState: MutableState<Track?>,
    event: InfoTrackInfoReady
) {
    // toList() gives the state its own list, so it does not share the event's track collection.
    setTrackList(trackListState, event.tracks.toList())
    val player = controls.controller.player()
    // Current and selected tracks are both queried with the same track type argument, so they
    // describe the same kind of track. A null player leaves both states null.
    setCurrentTrack(currentTrackState, player?.getCurrentTrack(1))
    val selectedPlayer = controls.controller.player()
    setTrackState(selectedTrackState, selectedPlayer?.getSelectedTrack(1))
}
