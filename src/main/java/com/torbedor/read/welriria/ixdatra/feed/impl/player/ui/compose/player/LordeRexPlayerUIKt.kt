package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player

import android.content.Context
import android.view.View
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.pager.PagerState
import androidx.compose.material3.NavigationBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.unit.dp
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import com.bytedance.playerkit.player.playback.VideoView
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.component.collectStatusState
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.component.episodeButton
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.component.episodeLikeStatusState
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.component.FeedInteraction
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.PipController
import com.torbedor.read.welriria.ixdatra.feed.impl.viewmodel.PvLordeRexInteractionViewModel
import flowstate.CollectClickAction
import flowstate.LikeClickAction
import flowstate.PlayerBindingCallbacks
import app.interaction.InteractionCenter
import app.player.compose.PlayerControls
import app.player.compose.PlayerEventRegistry
import app.unlock.LordeRexEpisodeVodUI
import playtime.PvDurationTracker
import kotlinx.coroutines.CoroutineScope

@Composable
private fun BoxScope.LordeRexPlayerInteraction(
    episode: LordeRexEpisodeVodUI,
    viewModel: PvLordeRexPlayerViewModel,
    isActive: Boolean,
    screenShown: Boolean = false,
    interactionVm: PvLordeRexInteractionViewModel = viewModel(),
) {
    val view = LocalView.current
    val immerseState = rememberImmerseState()

    val collectStatus = episode.lordeRex.collectStatusState()
    val likeStatus = episode.lordeRex.episodeLikeStatusState(episode.episode.id)

    val lifecycle = LocalLifecycleOwner.current.lifecycle
    // Keyed on the flow that interactionEvents() returns, so collection restarts only if that
    // object changes, and stops when this composable leaves composition. Each interaction is
    // handled against the host lifecycle.
    LaunchedEffect(interactionVm.interactionEvents()) {
        interactionVm.interactionEvents().collect { interaction ->
            interaction.handle(lifecycle)
        }
    }

    // 68dp wide less 10dp padding per side leaves 48dp for the buttons. Navigation bar insets keep
    // them above the system bar, and the BoxScope receiver supplies the bottom-end alignment.
    Column(
        Modifier
            .width(68.dp)
            .padding(horizontal = 10.dp, vertical = 0.dp)
            .windowInsetsPadding(NavigationBarDefaults.windowInsets)
            .align(Alignment.BottomEnd),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Reading the status value here, during composition, is what makes this button recompose
        // when the collect status changes.
        FeedInteraction(
            getPlaybackState(collectStatus),
            isActive,
            remember(collectStatus, interactionVm, episode, screenShown, immerseState, viewModel, view) {
                CollectClickAction(interactionVm, episode, screenShown, immerseState, viewModel, view, collectStatus)
            },
        )
        FeedInteraction(
            getLikeStatus(likeStatus),
            isActive,
            remember(likeStatus, interactionVm, episode, screenShown, immerseState, viewModel, view) {
                LikeClickAction(interactionVm, episode, screenShown, immerseState, viewModel, view, likeStatus)
            },
        )

        episodeButton(
            isActive = isActive,
            onSendClick = {
                onSendComment(viewModel, screenShown, immerseState, view, episode, it)
            }
        )
        // With spacedBy, this spacer puts 12dp + 114dp = 126dp between the last button and the
        // inset edge.
        Spacer(modifier = Modifier.height(114.dp))
    }

}

// Display mode 0 when the episode reports true, otherwise display mode 4.
private fun createVideoView(
    viewModel: PvLordeRexPlayerViewModel,
    it: Context,
    episode: LordeRexEpisodeVodUI
): VideoView = viewModel.createVideoView(it).apply {
    setDisplayMode(if (episode.isSeriesCompleted()) 0 else 4)
}

private fun MutableIntState.setIntValue(intValue: Int) {
    this.intValue = intValue
}

private fun getPlaybackState(collectStatus: State<InteractionCenter.CollectStatus>) = collectStatus.value

private fun getTextValue(comment: MutableState<String>) = comment.value

// Registers the player's event callbacks on the given registry.
private fun bindPlayerCallbacks(
    isActive: Boolean,
    pipController: PipController?,
    context: Context?,
    scope: CoroutineScope,
    subtitleInfo: MutableState<Any?>,
    currentSubtitle: MutableState<Any?>,
    pendingSubtitle: MutableState<Any?>,
    trackInfo: MutableState<Any?>,
    currentTrack: MutableState<Any?>,
    pendingTrack: MutableState<Any?>,
    episode: LordeRexEpisodeVodUI,
    viewModel: PvLordeRexPlayerViewModel,
    player: PlayerControls,
    stalled: MutableState<Any?>,
    errorState: MutableState<Any?>,
    lifecycleOwner: LifecycleOwner,
    errorInfo: MutableState<Any?>,
    duration: PvDurationTracker,
    pagerState: PagerState,
    startedToUnlock: MutableIntState,
    view: View,
    progress: MutableState<Any?>,
    events: PlayerEventRegistry,
) {
    // Each handler captures these parameters once, at registration. isActive and the other plain
    // values are not re-read later, so a change only takes effect through another call to this
    // function.
    events.onStateChanged { onPipStateChanged(isActive, pipController, context, it) }

    // The same subtitle and track holders are passed to the handlers below, so binding and those
    // handlers share one set of state.
    events.onBindPlayer(
        PlayerBindingCallbacks(
            scope,
            subtitleInfo,
            currentSubtitle,
            pendingSubtitle,
            trackInfo,
            currentTrack,
            pendingTrack,
            episode,
            viewModel,
        )
    )

    events.onSubtitleInfoReady { onSubtitleInfoReady(player, viewModel, subtitleInfo, currentSubtitle, pendingSubtitle, it) }

    events.onSubtitleWillChange { onSubtitleWillChange(currentSubtitle, pendingSubtitle, it) }

    events.onSubtitleChanged { onSubtitleChanged(currentSubtitle, it) }

    events.onTrackInfoReady { onTrackInfoReady(player, trackInfo, currentTrack, pendingTrack, it) }

    events.onTrackWillChange { onTrackWillChange(pendingTrack, it) }

    events.onTrackChanged { onTrackChanged(viewModel, currentTrack, pendingTrack, it) }

    events.onBufferingStart { onBufferingStart(it) }

    events.onBufferingEnd { onBufferingEnd(it) }

    // The same stalled holder is also passed to onPlayerEventReceived below.
    events.onDetached { onPlaybackStalled(player, isActive, pipController, context, stalled) }

    events.onError { error, whatError -> onPlaybackError(scope, errorState, player, viewModel, episode, lifecycleOwner, pipController, errorInfo, error, whatError) }

    events.onSeekPosition { onPlayDurationReached(viewModel, episode, it) }

    events.onAnyEvent {
        onPlayerEventReceived(duration, stalled, it)
    }

    events.onStarted {
        onPlayStartedUnlockCheck(viewModel, episode, pagerState, player, startedToUnlock, it)
    }

    events.onStateCompleted { onPlayerStateCompleted(viewModel, pagerState, player, view, scope, it) }

    events.onProgressUpdate { onProgressUpdate(episode, viewModel, duration, progress, it) }

    events.onVideoRenderingStart { onVideoRenderingStart(it) }
}

private fun getLikeStatus(likeStatus: State<InteractionCenter.LikeStatus>) = likeStatus.value

private fun setTextValue(comment: MutableState<String>, text: String) {
    comment.value = text
}
