/*
 * Builds the right-hand interaction column of a series episode player and routes player, download
 * and picture-in-picture events into state held by the caller. bindPlayerCallbacks registers one
 * handler per PlayerEventRegistry event, and each handler writes subtitle, track, stall, error or
 * progress values into MutableState objects that the caller owns and passes in. The collect and
 * like buttons first check the network, then send an intent to the interaction view model, then
 * store the toggled status on the series and tell the player view model. clearDownloadTaskIfNeed
 * removes a broken downloaded episode and then waits for its status to change before retrying.
 * seriesLabel draws the series' age-rating badge with its text.
 */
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
import app.interaction.PvInteractionCenter
import app.player.compose.PlayerControls
import app.player.compose.PlayerEventRegistry
import app.unlock.LordeRexEpisodeVodUI
import playtime.PvDurationTracker
import kotlinx.coroutines.CoroutineScope
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.ui.graphics.Color
import app.AppLaunchInfo as AppContext
import app.DebugConfig as BuildFlags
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
import app.flowstate.ImmerseState as ControllerVisibility
import download.provider.DownloadProviderHelper
import app.interaction.PvInteractionCenter.PvLordeRexCollectStatus
import app.interaction.PvInteractionCenter.PvLordeRexEpisodeLikeStatus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.launch
import app.libbase.SoldaTiaUtils as NetworkUtil
import app.pip.RemoteActionsInfo
import app.request.IxdaTraIntent
import res.StringRes
import app.unlock.updateEpisodeStatus
import app.unlock.updateSeriesStatus
import app.player.compose.PlayerControls as VideoPlayerItem
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewModelScope
import app.flowstate.ImmerseState
import app.request.LordeRexOption
import com.bytedance.playerkit.player.volcengine.VolcScene
import com.torbedor.read.welriria.ixdatra.feed.api.bean.PvLordeRex
import kotlinx.coroutines.delay

/**
 * Places the collect, like and episode controls in a 68dp column pinned to the bottom-end corner,
 * above the navigation bar insets. The column ends with a 114dp spacer that lifts the controls off
 * the bottom edge. When screenShown is false, every handler schedules a return to immersive mode
 * after the tap.
 */
@Composable
internal fun BoxScope.LordeRexPlayerInteraction(
    episode: LordeRexEpisodeVodUI,
    viewModel: PvLordeRexPlayerViewModel,
    isActive: Boolean,
    screenShown: Boolean = false,
    interactionVm: PvLordeRexInteractionViewModel = viewModel(),
) {
    val view = LocalView.current
    val immerseState = immerseState()

    // Both values are State objects, so the buttons recompose when the series' collect status or
    // this episode's like status changes. The like status is looked up by the episode's order, not
    // its id.
    val collectStatus = episode.lordeRex.collectStatusState()
    val likeStatus = episode.lordeRex.episodeLikeStatusState(episode.episode.order)

    val lifecycle = LocalLifecycleOwner.current.lifecycle
    // Keyed on the flow instance, so collection restarts only when the view model exposes a
    // different flow. The collector gets the screen's lifecycle.
    LaunchedEffect(interactionVm.intentFlow) {
        interactionVm.intentFlow.collect(LordeRexInteractionCollector(lifecycle))
    }

    Column(
        Modifier
            .width(68.dp)
            .padding(horizontal = 10.dp, vertical = 0.dp)
            .windowInsetsPadding(NavigationBarDefaults.windowInsets)
            .align(Alignment.BottomEnd),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The click lambda is remembered against every value it captures. A new lambda is built
        // only when one of those values changes, and the lambda always reads the current State
        // rather than a stale copy.
        FeedInteraction(
            getPlaybackState(collectStatus),
            isActive,
            remember(collectStatus, interactionVm, episode, screenShown, immerseState, viewModel, view) {
                { toggleCollect(interactionVm, episode, screenShown, immerseState, viewModel, view, collectStatus) }
            },
        )
        FeedInteraction(
            getLikeStatus(likeStatus),
            isActive,
            remember(likeStatus, interactionVm, episode, screenShown, immerseState, viewModel, view) {
                { toggleLike(interactionVm, episode, screenShown, immerseState, viewModel, view, likeStatus) }
            },
        )

        // The selected option string from the episode button is passed straight to selectOption.
        // The button is disabled whenever the page is not active.
        episodeButton(
            enabled = isActive,
            onItemClick = {
                selectOption(viewModel, screenShown, immerseState, view, episode, it)
            }
        )
        Spacer(modifier = Modifier.height(114.dp))
    }

}

// Display mode 0 when the episode reports true, otherwise display mode 4.
internal fun createVideoView(
    viewModel: PvLordeRexPlayerViewModel,
    it: Context,
    episode: LordeRexEpisodeVodUI
): VideoView = viewModel.createVideoView(it).apply {
    setDisplayMode(if (episode.isSeriesCompleted()) 0 else 4)
}

private fun MutableIntState.setIntValue(intValue: Int) {
    this.intValue = intValue
}

private fun getPlaybackState(collectStatus: State<PvInteractionCenter.PvLordeRexCollectStatus>) = collectStatus.value

internal fun getTextValue(comment: MutableState<String>) = comment.value

// Registers the player's event callbacks on the given registry.
internal fun bindPlayerCallbacks(
    isActive: Boolean,
    pipController: PipController,
    context: Context,
    scope: CoroutineScope,
    subtitleInfo: MutableState<List<Subtitle>>,
    currentSubtitle: MutableState<Subtitle?>,
    pendingSubtitle: MutableState<Subtitle?>,
    trackInfo: MutableState<List<Track>>,
    currentTrack: MutableState<Track?>,
    pendingTrack: MutableState<Track?>,
    episode: LordeRexEpisodeVodUI,
    viewModel: PvLordeRexPlayerViewModel,
    player: PlayerControls,
    stalled: MutableState<androidx.compose.ui.graphics.ImageBitmap?>,
    errorState: MutableState<Boolean>,
    lifecycleOwner: LifecycleOwner,
    errorInfo: MutableState<Boolean>,
    duration: PvDurationTracker,
    pagerState: PagerState,
    startedToUnlock: MutableIntState,
    view: View,
    progress: MutableState<Boolean>,
    events: PlayerEventRegistry,
) {
    // isActive fills the isPipMode parameter of onPlayerStateChanged, so picture-in-picture status
    // is only updated for the active page.
    events.onStateChanged { onPlayerStateChanged(isActive, pipController, context, it) }

    // Binding also reports an episode play, so every bind leads to one reportEpisodePlay call,
    // whatever the player's state.
    events.onBindPlayer {
        onPlayerBound(
            scope,
            subtitleInfo,
            currentSubtitle,
            pendingSubtitle,
            trackInfo,
            currentTrack,
            pendingTrack,
            episode,
            viewModel,
            it,
        )
    }

    events.onSubtitleInfoReady { onSubtitleInfoReady(player, viewModel, subtitleInfo, currentSubtitle, pendingSubtitle, it) }

    events.onSubtitleWillChange { onSubtitleWillChange(currentSubtitle, pendingSubtitle, it) }

    events.onSubtitleChanged { onSubtitleChanged(currentSubtitle, it) }

    events.onTrackInfoReady { onTrackInfoReady(player, trackInfo, currentTrack, pendingTrack, it) }

    events.onTrackWillChange { onTrackWillChange(pendingTrack, it) }

    events.onTrackChanged { onTrackChanged(viewModel, currentTrack, pendingTrack, it) }

    events.onBufferingStart { onBufferingStart(it) }

    events.onBufferingEnd { onBufferingEnd(it) }

    // A detach goes through the same stall path as the player's own stall handling and receives
    // the stalled bitmap state.
    events.onDetached { player.onPlaybackStalled(isActive, pipController, context, stalled) }

    events.onError { error, whatError -> onPlaybackError(scope, errorState, player, viewModel, episode, lifecycleOwner, pipController, errorInfo, error, whatError) }

    events.onSeekPosition { onPlayDurationReached(viewModel, episode, it) }

    // Every event reaches this handler as well as its specific handler above, together with the
    // duration tracker and the stalled state.
    events.onAnyEvent {
        onPlayerEventReceived(duration, stalled, it)
    }

    events.onStarted {
        onPlaybackStarted(viewModel, episode, pagerState, player, startedToUnlock, it)
    }

    events.onStateCompleted { onPlayerStateCompleted(viewModel, pagerState, player, view, scope, it) }

    events.onProgressUpdate { onProgressUpdate(episode, viewModel, duration, progress, it) }

    events.onVideoRenderingStart { onVideoRenderingStart(it) }
}

private fun getLikeStatus(likeStatus: State<PvLordeRexEpisodeLikeStatus>) = likeStatus.value

internal fun setTextValue(comment: MutableState<String>, text: String) {
    comment.value = text
}

/**
 * The getter builds a new Color on each read. It is the rounded background behind seriesLabel.
 */
private val scrimColor
    get() = Color(0x59000000)
private val lightColor = Color(0xD9FFFFFF)
/**
 * Runs only for error codes -499985 and -2, and only when a download task for this series and
 * episode exists and is COMPLETED or ERROR. In that case it clears the task, shows one toast, then
 * suspends on the task's status flow. errorVisibleState, lifecycleOwner and pipController are not
 * read here.
 */
internal suspend fun clearDownloadTaskIfNeed(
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
    // A missing download provider yields a null task, and the function returns without a toast.
    val task = DownloadProviderHelper.getDownloadProvider()?.getEpisode(vodUi.lordeRexId, vodUi.episodeOrder)
    // Tasks in any other status, such as one still downloading, are left alone.
    if (task == null || (task.status() != PvIDownloadTask.PvStatus.COMPLETED
                && task.status() != PvIDownloadTask.PvStatus.ERROR)
    ) {
        return
    }
    task.clear()
    // Only one toast is shown. The no-network toast wins, a debug build shows a fixed message, and
    // any other case shows the request-failed text.
    val application = AppContext.getContext()
    if (!NetworkUtil.isNetworkAvailable(application)) {
        ToastUtil.showStringRes(StringRes.noNetwork)
    } else if (BuildFlags.isDebug) {
        ToastUtil.showString("\u6d4b\u8bd5\u5305\uff1a\u6587\u4ef6\u635f\u574f\uff0c\u5220\u9664\u4e0b\u8f7d\u4efb\u52a1")
    } else {
        ToastUtil.showString(AppContext.getContext().getString(StringRes.requestFailed))
    }
    // Each emitted status is compared with status() read at that moment, and only differing values
    // call retryPlayback. collect keeps the caller suspended for as long as the flow keeps
    // emitting.
    task.statusFlow()
        .filter { it != task.status() }
        .collect {
            retryPlayback(model, vodUi, retryVisibleState)
        }
}
/**
 * Returns false and changes nothing when the network is down. Otherwise it sends the intent,
 * stores the toggled status, and returns true.
 */
private fun toggleCollect(
    interactionModel: PvLordeRexInteractionViewModel,
    vodUi: LordeRexEpisodeVodUI,
    isControllerVisible: Boolean,
    controllerVisibility: ControllerVisibility,
    model: PvLordeRexPlayerViewModel,
    view: View,
    state: State<PvLordeRexCollectStatus>
): Boolean {
    val application = AppContext.getContext()
    if (!NetworkUtil.isNetworkAvailable(application)) {
        ToastUtil.showStringRes(StringRes.requestFailed)
        return false
    }
    // The intent is chosen from the status before the toggle. For example, a collected series
    // (status true) sends PvUncollect, and only then is the local status flipped.
    if (getPlaybackState(state).status) {
        interactionModel.interactionIntentTo(IxdaTraIntent.PvUncollect(vodUi.lordeRex.id))
    } else {
        interactionModel.interactionIntentTo(IxdaTraIntent.PvCollect(vodUi.lordeRex.id))
    }
    // The toggled value is written to the series right away, without waiting for the intent's
    // result. The collect button therefore shows the new status before any server reply.
    val collectStatus = getPlaybackState(state).toggle()
    vodUi.lordeRex.updateSeriesStatus(collectStatus)
    // isControllerVisible is the screenShown flag from LordeRexPlayerInteraction.
    if (!isControllerVisible) {
        controllerVisibility.scheduleEnterImmerse()
    }
    model.onCollectClicked(view, vodUi, collectStatus)
    return true
}
private fun readBooleanState(state: MutableState<Boolean>): Boolean {
    return state.value
}
/**
 * Does nothing unless isPipMode is true. Otherwise it updates whether picture-in-picture is
 * allowed and replaces the remote actions shown in picture-in-picture.
 */
private fun onPlayerStateChanged(
    isPipMode: Boolean,
    pipController: PipController,
    context: Context,
    event: StateChanged
) {
    if (isPipMode) {
        val to = event.toState
        // Picture-in-picture is allowed only for states 1, 2 and 3. For example, state 3 gives
        // true, and states 4 and 5 give false. The message passed along is built from
        // Player.mapState of the new state.
        pipController.updatePipAllowed(
            to == 1 || to == 2 || to == 3,
            "\u64ad\u653e\u5668\u72b6\u6001\u53d8\u66f4\uff0c\u6700\u65b0\u72b6\u6001\uff1a" + Player.mapState(to)
        )
        // State 4 builds actions with false, state 5 clears them with an empty list, and every
        // other state, including 1 to 3, builds actions with true.
        when (event.toState) {
            4 -> {
                PvLOG.logDebug("eva_player", "\u3010pip\u3011\u66f4\u65b0 PvRemoteActions: \u64ad\u653e\u6682\u505c")
                pipController.status = (
                    RemoteActionsInfo("\u64ad\u653e\u6682\u505c", buildRemoteActions(context, false))
                )
            }
            5 -> {
                PvLOG.logDebug("eva_player", "\u3010pip\u3011\u66f4\u65b0 PvRemoteActions: \u64ad\u653e\u5b8c\u6210")
                pipController.status = (RemoteActionsInfo("\u64ad\u653e\u5b8c\u6210", emptyList()))
            }
            else -> {
                PvLOG.logDebug("eva_player", "\u3010pip\u3011\u66f4\u65b0 PvRemoteActions: \u64ad\u653e\u4e2d")
                pipController.status = (
                    RemoteActionsInfo("\u64ad\u653e\u4e2d", buildRemoteActions(context, true))
                )
            }
        }
    }
}
/**
 * Works like toggleCollect but for one episode. The intent carries both the series id and the
 * episode id, and the new status is stored under the episode's order.
 */
private fun toggleLike(
    interactionModel: PvLordeRexInteractionViewModel,
    vodUi: LordeRexEpisodeVodUI,
    isControllerVisible: Boolean,
    controllerVisibility: ControllerVisibility,
    model: PvLordeRexPlayerViewModel,
    view: View,
    state: State<PvLordeRexEpisodeLikeStatus>
): Boolean {
    val application = AppContext.getContext()
    if (!NetworkUtil.isNetworkAvailable(application)) {
        ToastUtil.showStringRes(StringRes.requestFailed)
        return false
    }
    if (getLikeStatus(state).status) {
        interactionModel.interactionIntentTo(IxdaTraIntent.PvUnlikeEpisode(vodUi.lordeRex.id, vodUi.episode.id))
    } else {
        interactionModel.interactionIntentTo(IxdaTraIntent.PvLikeEpisode(vodUi.lordeRex.id, vodUi.episode.id))
    }
    val likeStatus = getLikeStatus(state).toggle()
    vodUi.lordeRex.updateEpisodeStatus(vodUi.episode.order, likeStatus)
    if (!isControllerVisible) {
        controllerVisibility.scheduleEnterImmerse()
    }
    model.onLikeClicked(view, vodUi, likeStatus)
    return true
}
private fun writeBooleanState(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}
/**
 * Snapshots the bound player's subtitles and tracks only when it is already playing or paused.
 * When it is neither, the states keep their values until the info-ready events arrive.
 */
private fun onPlayerBound(
    scope: CoroutineScope,
    subtitlesState: MutableState<List<Subtitle>>,
    currentSubtitleState: MutableState<Subtitle?>,
    selectedSubtitleState: MutableState<Subtitle?>,
    tracksState: MutableState<List<Track>>,
    currentTrackState: MutableState<Track?>,
    selectedTrackState: MutableState<Track?>,
    vodUi: LordeRexEpisodeVodUI,
    model: PvLordeRexPlayerViewModel,
    event: StateBindPlayer
) {
    // Null subtitle or track lists become empty lists. Tracks are read with type 1, the same type
    // used for the current and selected track.
    if (event.player.isPlaying || event.player.isPaused) {
        val subtitles = event.player.subtitles
        setSubtitleList(subtitlesState, subtitles ?: emptyList())
        setPendingSubtitle(currentSubtitleState, event.player.currentSubtitle)
        setDisplayedSubtitle(selectedSubtitleState, event.player.selectedSubtitle)
        val tracks = event.player.getTracks(1)
        setTrackList(tracksState, tracks ?: emptyList())
        setCurrentTrack(currentTrackState, event.player.getCurrentTrack(1))
        setTrackState(selectedTrackState, event.player.getSelectedTrack(1))
    }
    // The play report runs on the main dispatcher in the given scope, even when the snapshot above
    // was skipped.
    scope.launch(Dispatchers.Main) {
        model.reportEpisodePlay(vodUi)
    }
}
/**
 * Sets the user-interacted flag, interaction type 1 and the pending-refresh flag on the model
 * before passing the option to onOptionSelected.
 */
private fun selectOption(
    model: PvLordeRexPlayerViewModel,
    isControllerVisible: Boolean,
    controllerVisibility: ControllerVisibility,
    view: View,
    vodUi: LordeRexEpisodeVodUI,
    option: String
) {
    model.setUserInteracted(true)
    model.setInteractionType(1)
    model.setPendingRefresh(true)
    if (!isControllerVisible) {
        controllerVisibility.scheduleEnterImmerse()
    }
    model.onOptionSelected(view, vodUi, option)
}
/**
 * Called per pager page. For example, page 2 while the pager shows page 3 stops that page's
 * playback. The current page becomes the model's current video item instead.
 */
internal fun syncPlaybackWithPage(
    pagerState: PagerState,
    page: Int,
    playerItem: VideoPlayerItem,
    model: PvLordeRexPlayerViewModel,
    vodUi: LordeRexEpisodeVodUI,
    scope: CoroutineScope
) {
    if (pagerState.currentPage != page) {
        playerItem.controller.stopPlayback()
    } else {
        model.setCurrentVideoItem(playerItem)
        // Play info is loaded only when the episode has no play URL yet and is the episode the
        // model tracks as current for this series. This keeps non-current pages from fetching.
        if (vodUi.playUrl.isEmpty() && vodUi.episodeOrder == model.getCurrentEpisodeOrder(vodUi.lordeRexId)) {
            scope.launch(Dispatchers.IO) {
                model.loadEpisodePlayInfo(vodUi)
            }
        }
    }
}
/**
 * Runs when the player reports its subtitle list. A null list becomes empty.
 */
private fun onSubtitleInfoReady(
    playerItem: VideoPlayerItem,
    model: PvLordeRexPlayerViewModel,
    subtitlesState: MutableState<List<Subtitle>>,
    currentSubtitleState: MutableState<Subtitle?>,
    selectedSubtitleState: MutableState<Subtitle?>,
    event: InfoSubtitleInfoReady
) {
    val subtitles = event.subtitles
    setSubtitleList(subtitlesState, subtitles ?: emptyList())
    // When the controller has no player, both subtitle states are set to null and the enable call
    // below is skipped.
    setPendingSubtitle(currentSubtitleState, playerItem.controller.player()?.currentSubtitle)
    setDisplayedSubtitle(selectedSubtitleState, playerItem.controller.player()?.selectedSubtitle)
    // Subtitles are enabled exactly when the model does not report them as off, so the user's
    // choice is applied to each new subtitle list.
    playerItem.controller.player()?.setSubtitleEnabled(!model.isSubtitleOff())
}
/**
 * The same listener instance is both added to the video view and handed to the returned
 * disposable, together with the page and the state flag.
 */
internal fun DisposableEffectScope.attachVideoViewListener(
    playerItem: VideoPlayerItem,
    vodUi: LordeRexEpisodeVodUI,
    page: Int,
    state: MutableState<Boolean>
): DisposableEffectResult {
    val listener = SurfaceRenderListener2(vodUi, playerItem, page)
    playerItem.videoView.addVideoViewListener(listener)
    return VideoListenerDisposable(page, playerItem, listener, state)
}
/**
 * The outgoing subtitle goes to the current-subtitle state and the target goes to the pending
 * state. The current-subtitle state is not touched again until onSubtitleChanged.
 */
private fun onSubtitleWillChange(
    currentSubtitleState: MutableState<Subtitle?>,
    selectedSubtitleState: MutableState<Subtitle?>,
    event: InfoSubtitleWillChange
) {
    setPendingSubtitle(currentSubtitleState, event.current)
    setDisplayedSubtitle(selectedSubtitleState, event.target)
}

/**
 * Mutes, records the play click, and always schedules immersive mode, whether or not the
 * controller is visible.
 */
private fun onPlayClick(model: PvLordeRexPlayerViewModel, view: View, vod: LordeRexEpisodeVodUI, immerse: ImmerseState) {
    model.setMuted(true)
    model.clickPlayContentSpeed(view, vod)
    immerse.scheduleEnterImmerse()
}
/**
 * Shows a fixed message with count 0, using the model's own dismissed value.
 */
internal fun showSubscribeSuccess(model: PvLordeRexPlayerViewModel) {
    model.showMessage(
        message = "【投放】【订阅弹窗】订阅成功",
        dismissed = model.dismissed,
        count = 0
    )
}
/**
 * A positive remainingTime is a delay in milliseconds before unmuting. For example, 1500 unmutes
 * after 1.5 s. The coroutine lives in viewModelScope, so it is cancelled when the view model is
 * cleared. Zero or negative values unmute at once.
 */
internal fun onRemainingTime(model: PvLordeRexPlayerViewModel, remainingTime: Long) {
    if (remainingTime > 0) {
        model.viewModelScope.launch {
            delay(remainingTime)
            model.setMuted3(false)
        }
    } else {
        model.setMuted3(false)
    }
}
/**
 * Enables interaction before recording the unlock click, then always schedules immersive mode.
 */
private fun onUnlockClick(model: PvLordeRexPlayerViewModel, view: View, vod: LordeRexEpisodeVodUI, immerse: ImmerseState) {
    model.setInteractionEnabled(true)
    model.clickUnlock(view, vod)
    immerse.scheduleEnterImmerse()
}
/**
 * A public entry point that passes every argument, in the same order, to onUnlockResult.
 */
fun handleUnlockResult(
    hasVip: Boolean,
    model: PvLordeRexPlayerViewModel,
    index: Int,
    vod: LordeRexEpisodeVodUI,
    duration: PvDurationTracker,
    pipController: PipController,
    context: Context,
    owner: PlayerControls,
): Unit = onUnlockResult(hasVip, model, index, vod, duration, pipController, context, owner)
/**
 * 设置标志位的辅助函数
 */
fun set(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}
/**
 * Draws nothing when kolabels is null or has no age tag. Otherwise it draws the 40dp badge and,
 * when any text exists, a text column beside it.
 */
@Composable
fun seriesLabel(kolabels: PvLordeRex.PvKOLabel?) {
    kolabels ?: return
    val ageTagText = kolabels.ageTagText
    val tvStationAllowPlayText = kolabels.tvStation
    val licenseDate = kolabels.formatApprovalDate()
    val tipText = kolabels.getDisplayText()

    // The early return comes before rememberTextMeasurer, so a series without a badge measures
    // nothing.
    val ageTagDrawableRes = mapAgeTag(kolabels.ageTag) ?: return
    // hasInfo is false only when the age text, the station text and the approval date are all
    // missing. tipText does not count toward it.
    val hasInfo = !(ageTagText.isNullOrEmpty() && tvStationAllowPlayText.isNullOrEmpty() && licenseDate == null)
    val textMeasurer = rememberTextMeasurer()
    val textStyle = LocalTextStyle.current.merge(
        TextStyle(fontSize = 12.sp, lineHeight = 16.sp)
    )
    val density = LocalDensity.current

    // Binary-searches the narrowest pixel width at which the age text still wraps into at most two
    // lines. Every candidate stays between 1 and the text's single-line width.
    val finalWidth: Dp? = if (ageTagText.isNullOrEmpty()) null else {
        var minWidthPx = 1
        var maxWidthPx = textMeasurer.measure(ageTagText, textStyle).size.width
        // maxWidthPx always holds a width that fits in two lines. Example with a 100px single line
        // that needs three lines below 48px: mid 50 fits (max 50), then 25, 38, 44 and 47 do not
        // (min 26, 39, 45, 48), then 49 and 48 fit. The search ends at 48.
        while (minWidthPx < maxWidthPx) {
            val midPx = (minWidthPx + maxWidthPx) / 2
            val result = textMeasurer.measure(
                text = ageTagText,
                style = textStyle,
                constraints = Constraints(maxWidth = midPx)               // px
            )
            // 用 lineCount 判断
            if (result.lineCount <= 2) {
                maxWidthPx = midPx
            } else {
                minWidthPx = midPx + 1
            }
        }
        // The column is never narrower than tipText's single-line width. In the example above, a
        // 60px tip text makes the final width 60px, which is then converted to dp.
        val stationWidthPx = tipText?.let { textMeasurer.measure(it, textStyle).size.width } ?: 0
        val finalWidthPx = maxOf(minWidthPx, stationWidthPx)

        with(density) {
            finalWidthPx.toDp()
        }
    }

    // With no text, the spacing drops to 0dp, so only the padded badge remains.
    Row(
        modifier = Modifier
            .background(scrimColor, RoundedCornerShape(6.dp))
            .padding(4.dp),                                              // 黑色背景
        horizontalArrangement = Arrangement.spacedBy(if (hasInfo) 4.dp else 0.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Image(
            painter = painterResource(id = ageTagDrawableRes),
            contentDescription = kolabels.ageTag,
            modifier = Modifier
                .size(40.dp)
                .clip(RoundedCornerShape(4.dp)),
            contentScale = ContentScale.Crop
        )
        // finalWidth is null when there is no age text. In that case the column sizes itself to
        // the station text and date.
        if (hasInfo) {
            val modifier = if (finalWidth != null) Modifier.width(finalWidth) else Modifier
            Column(
                modifier = modifier,
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // 年龄段文本
                if (!ageTagText.isNullOrEmpty()) {
                    // With age text present, the column shows that text, which may wrap to two
                    // lines, and the tip text below it on one line. The station text and the
                    // approval date are not shown separately.
                    Text(
                        text = ageTagText,
                        color = Color.White,
                        fontSize = 12.sp,
                        textAlign = TextAlign.Start,
                        lineHeight = 16.sp
                    )
                    if (tipText != null) {
                        Text(
                            text = tipText,
                            color = Color.White,
                            fontSize = 12.sp,
                            textAlign = TextAlign.Start,
                            lineHeight = 16.sp,
                            maxLines = 1,
                        )
                    }
                } else {
                    // Without age text, the station text and the approval date are shown instead,
                    // each capped at one line.
                    if (!tvStationAllowPlayText.isNullOrEmpty()) {
                        Text(
                            text = tvStationAllowPlayText,
                            color = Color.White,
                            fontSize = 12.sp,
                            textAlign = TextAlign.Start,
                            lineHeight = 16.sp,
                            maxLines = 1
                        )
                    }
                    if (licenseDate != null) {
                        Text(
                            text = licenseDate,
                            color = Color.White,
                            fontSize = 12.sp,
                            textAlign = TextAlign.Start,
                            lineHeight = 16.sp,
                            maxLines = 1
                        )
                    }
                }
            }
        }
    }
}
/**
 * Forwards its arguments unchanged to LordeRexUnlock.
 */
@Composable
fun showPlayerPanel(
    vod: LordeRexEpisodeVodUI,
    model: PvLordeRexPlayerViewModel,
    active: Boolean
) {
    LordeRexUnlock(vod, model, active)
}
/**
 * Forwards to LordeRexUnlockInPip.
 */
@Composable
fun showProgressBar(vod: LordeRexEpisodeVodUI, active: Boolean) {
    LordeRexUnlockInPip(vod, active)
}
/**
 * Forwards all arguments to LordeRexUnlockWithBlurPlayer.
 */
@Composable
fun showPager(pagerState: PagerState, index: Int, vod: LordeRexEpisodeVodUI, model: PvLordeRexPlayerViewModel, active: Boolean) {
    LordeRexUnlockWithBlurPlayer(pagerState, index, vod, model, active)
}
/**
 * Unlike the other overload, this one gets its view from acquireVideoView by page index. It
 * applies the same display-mode rule and logs the index and the view's hash code.
 */
internal fun createVideoView(model: PvLordeRexPlayerViewModel, index: Int, context: Context, vod: LordeRexEpisodeVodUI):VideoView {
    val videoView = model.acquireVideoView(index, context)
    videoView.setDisplayMode(if (vod.isSeriesCompleted()) 0 else 4)
    PvLOG.logDebug(
        "eva_player",
        "【${VolcScene.mapScene(1)}】【LordeRexItem】【videoView】PlayerState绑定 $index ${videoView.hashCode()}"
    )
    return videoView

}
private fun noOp() {}

/** The badge of a series' age rating; a series without a rating shows none. */
private fun mapAgeTag(ageTag: String?): Int? = if (ageTag.isNullOrEmpty()) null else resources.drawable.ageTag
