package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player

import android.content.Context
import android.view.View
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color
import androidx.lifecycle.LifecycleOwner
import app.AppContext
import app.BuildFlags
import app.ToastUtil
import com.bytedance.playerkit.player.Player
import com.bytedance.playerkit.player.event.InfoSubtitleInfoReady
import com.bytedance.playerkit.player.event.InfoSubtitleWillChange
import com.bytedance.playerkit.player.event.StateChanged
import com.bytedance.playerkit.player.playback.event.StateBindPlayer
import com.bytedance.playerkit.player.source.Subtitle
import com.bytedance.playerkit.player.source.Track
import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.download.api.model.PvIDownloadTask
import com.torbedor.read.welriria.download.api.model.status
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.PipController
import com.torbedor.read.welriria.ixdatra.feed.impl.viewmodel.PvLordeRexInteractionViewModel
import controls.ControllerVisibility
import download.provider.DownloadProviderHelper
import interaction.InteractionStatus.CollectStatus
import interaction.InteractionStatus.EpisodeLikeStatus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.launch
import network.NetworkUtil
import app.pip.RemoteActionsInfo
import app.request.IxdaTraIntent
import res.StringRes
import app.unlock.LordeRexEpisodeVodUI
import unlock.updateEpisodeStatus
import unlock.updateSeriesStatus
import video.VideoPlayerItem

/**
 * 0x59 is 89 of 255 alpha, about 35% black.
 */
private val scrimColor = Color(0x59000000)
/**
 * 0xD9 is 217 of 255 alpha, about 85% white.
 */
private val lightColor = Color(0xD9FFFFFF)

private suspend fun clearDownloadTaskIfNeed(
    vodUi: LordeRexEpisodeVodUI,
    lifecycleOwner: LifecycleOwner,
    pipController: PipController,
    model: PvLordeRexPlayerViewModel,
    errorVisibleState: MutableState<Boolean>,
    retryVisibleState: MutableState<Boolean>,
    errorCode: Int
) {
    // Only these playback errors lead to removing the downloaded episode
    if (errorCode != -499985 && errorCode != -2) {
        return
    }
    val task = DownloadProviderHelper.getDownloadProvider()?.getEpisode(vodUi.lordeRexId, vodUi.episodeOrder)
    // Only COMPLETED or ERROR downloads are removed. A missing task or one in any other status
    // leaves everything as is.
    if (task == null || (status(task) != PvIDownloadTask.PvStatus.COMPLETED
                && status(task) != PvIDownloadTask.PvStatus.ERROR)
    ) {
        return
    }
    // The task is deleted before any toast, whatever the network state. The toast only explains
    // what happened.
    task.delete()
    val application = AppContext.getContext()
    if (!NetworkUtil.isNetworkAvailable(application)) {
        ToastUtil.showResource(StringRes.noNetwork)
    } else if (BuildFlags.isTestPackage) {
        ToastUtil.showString("\u6d4b\u8bd5\u5305\uff1a\u6587\u4ef6\u635f\u574f\uff0c\u5220\u9664\u4e0b\u8f7d\u4efb\u52a1")
    } else {
        ToastUtil.showString(AppContext.getContext().getString(StringRes.requestFailed))
    }
    // collect keeps this coroutine suspended for as long as the status flow emits. Each emitted
    // status that differs from status(task), read again at that moment, triggers another playback
    // retry.
    task.statusFlow()
        .filter { it != status(task) }
        .collect {
            model.retryPlayback(lifecycleOwner, pipController, vodUi, errorVisibleState, retryVisibleState)
        }
}

private fun toggleCollect(
    interactionModel: PvLordeRexInteractionViewModel,
    vodUi: LordeRexEpisodeVodUI,
    isControllerVisible: Boolean,
    controllerVisibility: ControllerVisibility,
    model: PvLordeRexPlayerViewModel,
    view: View,
    state: State<CollectStatus>
): Boolean {
    val application = AppContext.getContext()
    // Offline, nothing is dispatched and no local status changes. A false return reports the click
    // as not handled.
    if (!NetworkUtil.isNetworkAvailable(application)) {
        ToastUtil.showMessage(StringRes.requestFailed)
        return false
    }
    // The intent is chosen from the status before the click. toggle() then gives the status after
    // the click, which goes to the series and to onCollectClicked.
    if (getPlaybackState(state).isCollected) {
        interactionModel.dispatch(IxdaTraIntent.Uncollect(vodUi.lordeRex.id))
    } else {
        interactionModel.dispatch(IxdaTraIntent.Collect(vodUi.lordeRex.id))
    }
    val collectStatus = getPlaybackState(state).toggle()
    updateSeriesStatus(vodUi.lordeRex, collectStatus)
    if (!isControllerVisible) {
        controllerVisibility.show()
    }
    model.onCollectClicked(view, vodUi, collectStatus)
    return true
}

private fun readBooleanState(state: MutableState<Boolean>): Boolean {
    return state.value
}

private fun onPlayerStateChanged(
    isPipMode: Boolean,
    pipController: PipController,
    context: Context,
    event: StateChanged
) {
    // State changes are ignored unless in PiP mode.
    if (isPipMode) {
        // States 1, 2 and 3 count as playing for the PiP controller. Every other state counts as
        // not playing.
        val to = event.to
        pipController.updatePlayingState(
            to == 1 || to == 2 || to == 3,
            "\u64ad\u653e\u5668\u72b6\u6001\u53d8\u66f4\uff0c\u6700\u65b0\u72b6\u6001\uff1a" + Player.mapState(to)
        )
        // State 4 builds actions with false and state 5 shows no actions. Every other state builds
        // actions with true.
        when (event.to) {
            4 -> {
                PvLOG.debug("eva_player", "\u3010pip\u3011\u66f4\u65b0 PvRemoteActions: \u64ad\u653e\u6682\u505c")
                pipController.updateRemoteActions(
                    RemoteActionsInfo("\u64ad\u653e\u6682\u505c", buildPipRemoteActions(context, false))
                )
            }
            5 -> {
                PvLOG.debug("eva_player", "\u3010pip\u3011\u66f4\u65b0 PvRemoteActions: \u64ad\u653e\u5b8c\u6210")
                pipController.updateRemoteActions(RemoteActionsInfo("\u64ad\u653e\u5b8c\u6210", emptyList()))
            }
            else -> {
                PvLOG.debug("eva_player", "\u3010pip\u3011\u66f4\u65b0 PvRemoteActions: \u64ad\u653e\u4e2d")
                pipController.updateRemoteActions(
                    RemoteActionsInfo("\u64ad\u653e\u4e2d", buildPipRemoteActions(context, true))
                )
            }
        }
    }
}

private fun toggleLike(
    interactionModel: PvLordeRexInteractionViewModel,
    vodUi: LordeRexEpisodeVodUI,
    isControllerVisible: Boolean,
    controllerVisibility: ControllerVisibility,
    model: PvLordeRexPlayerViewModel,
    view: View,
    state: State<EpisodeLikeStatus>
): Boolean {
    val application = AppContext.getContext()
    // Offline, nothing is dispatched and no local status changes. A false return reports the click
    // as not handled.
    if (!NetworkUtil.isNetworkAvailable(application)) {
        ToastUtil.showMessage(StringRes.requestFailed)
        return false
    }
    // The intent is chosen from the status before the click. toggle() then gives the status after
    // the click, which is stored for this episode order and passed to onLikeClicked.
    if (getControlState(state).isLiked) {
        interactionModel.dispatch(IxdaTraIntent.Unlike(vodUi.lordeRex.id, vodUi.episode.id))
    } else {
        interactionModel.dispatch(IxdaTraIntent.Like(vodUi.lordeRex.id, vodUi.episode.id))
    }
    val likeStatus = getControlState(state).toggle()
    updateEpisodeStatus(vodUi.lordeRex, vodUi.episode.order, likeStatus)
    if (!isControllerVisible) {
        controllerVisibility.show()
    }
    model.onLikeClicked(view, vodUi, likeStatus)
    return true
}

private fun writeBooleanState(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun onPlayerBound(
    scope: CoroutineScope,
    subtitlesState: MutableState<List<Subtitle>>,
    currentSubtitleState: MutableState<Subtitle>,
    selectedSubtitleState: MutableState<Subtitle>,
    tracksState: MutableState<List<Track>>,
    currentTrackState: MutableState<Track>,
    selectedTrackState: MutableState<Track>,
    vodUi: LordeRexEpisodeVodUI,
    model: PvLordeRexPlayerViewModel,
    event: StateBindPlayer
) {
    // Subtitle and track lists are copied only when the player is playing or paused. A null list
    // from the player becomes an empty list.
    if (event.player.isPlaying || event.player.isPaused) {
        val subtitles = event.player.subtitles
        setSubtitleList(subtitlesState, subtitles ?: emptyList())
        setPendingSubtitle(currentSubtitleState, event.player.currentSubtitle)
        setDisplayedSubtitle(selectedSubtitleState, event.player.selectedSubtitle)
        // Track type 1 is used for the list, current and selected track queries alike.
        val tracks = event.player.getTracks(1)
        setTrackList(tracksState, tracks ?: emptyList())
        setCurrentTrack(currentTrackState, event.player.getCurrentTrack(1))
        setTrackState(selectedTrackState, event.player.getSelectedTrack(1))
    }
    // The play report runs in every case, even when the lists above were skipped.
    scope.launch(Dispatchers.c()) {
        model.reportEpisodePlay(vodUi)
    }
}

private fun selectOption(
    model: PvLordeRexPlayerViewModel,
    isControllerVisible: Boolean,
    controllerVisibility: ControllerVisibility,
    view: View,
    vodUi: LordeRexEpisodeVodUI,
    option: String
) {
    // Interaction flags are set before the controller shows and before onOptionSelected runs.
    model.setUserInteracted(true)
    model.setInteractionType(1)
    model.setPendingRefresh(true)
    if (!isControllerVisible) {
        controllerVisibility.show()
    }
    model.onOptionSelected(view, vodUi, option)
}

private fun syncPlaybackWithPage(
    pagerState: PagerState,
    page: Int,
    playerItem: VideoPlayerItem,
    model: PvLordeRexPlayerViewModel,
    vodUi: LordeRexEpisodeVodUI,
    scope: CoroutineScope
) {
    // A page that is not current stops its playback.
    if (pagerState.currentPage != page) {
        playerItem.controller.stopPlayback()
    } else {
        model.setCurrentVideoItem(playerItem)
        // Play info is fetched only when this page has no URL yet and it is the episode the model
        // treats as current for the series.
        if (vodUi.playUrl.isEmpty() && vodUi.episodeOrder == model.getCurrentEpisodeOrder(vodUi.lordeRexId)) {
            scope.launch(Dispatchers.b()) {
                model.loadEpisodePlayInfo(vodUi)
            }
        }
    }
}

private fun onSubtitleInfoReady(
    playerItem: VideoPlayerItem,
    model: PvLordeRexPlayerViewModel,
    subtitlesState: MutableState<List<Subtitle>>,
    currentSubtitleState: MutableState<Subtitle>,
    selectedSubtitleState: MutableState<Subtitle>,
    event: InfoSubtitleInfoReady
) {
    val subtitles = event.subtitles
    setSubtitleList(subtitlesState, subtitles ?: emptyList())
    // The player is looked up again for each read and may be null. The state then gets null, and
    // subtitle enabling is skipped.
    val player = playerItem.controller.player()
    setPendingSubtitle(currentSubtitleState, player?.currentSubtitle)
    val player1 = playerItem.controller.player()
    setDisplayedSubtitle(selectedSubtitleState, player1?.selectedSubtitle)
    val player2 = playerItem.controller.player()
    // The subtitle-off setting is applied again whenever new subtitle info arrives.
    player2?.setSubtitleEnabled(!model.isSubtitleOff())
}

private fun DisposableEffectScope.attachVideoViewListener(
    playerItem: VideoPlayerItem,
    vodUi: LordeRexEpisodeVodUI,
    page: Int,
    state: MutableState<Boolean>
): DisposableEffectResult {
    val listener = EpisodeVideoViewListener(vodUi, playerItem, page)
    playerItem.videoView.addVideoViewListener(listener)
    // The disposer gets the same listener so it can be removed when the effect is disposed.
    return EpisodeVideoViewDisposer(page, playerItem, listener, state)
}

private fun onSubtitleWillChange(
    currentSubtitleState: MutableState<Subtitle>,
    selectedSubtitleState: MutableState<Subtitle>,
    event: InfoSubtitleWillChange
) {
    // Current goes to the pending state and target to the displayed state.
    setPendingSubtitle(currentSubtitleState, event.current)
    setDisplayedSubtitle(selectedSubtitleState, event.target)
}
