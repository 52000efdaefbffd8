package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.component

import android.os.SystemClock
import android.util.Rational
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import analytics.PlaybackTracker
import app.player.compose.PlayerControls
import app.countdown.ScreenTextCue
import app.unlock.LordeRexEpisodeVodUI
import lifecycleext.isResumed
import app.ctx.MainProvider
import app.request.LordeRexOption
import com.bytedance.playerkit.player.event.ActionPause
import com.bytedance.playerkit.player.event.ActionPrepare
import com.bytedance.playerkit.player.event.ActionRelease
import com.bytedance.playerkit.player.event.ActionSeekTo
import com.bytedance.playerkit.player.event.ActionSetStartWhenPrepared
import com.bytedance.playerkit.player.event.ActionStart
import com.bytedance.playerkit.player.event.InfoAudioRenderingStart
import com.bytedance.playerkit.player.event.InfoBufferingEnd
import com.bytedance.playerkit.player.event.InfoBufferingStart
import com.bytedance.playerkit.player.event.InfoBufferingUpdate
import com.bytedance.playerkit.player.event.InfoProgressUpdate
import com.bytedance.playerkit.player.event.InfoSubtitleChanged
import com.bytedance.playerkit.player.event.InfoSubtitleInfoReady
import com.bytedance.playerkit.player.event.InfoSubtitleStateChanged
import com.bytedance.playerkit.player.event.InfoSubtitleTextUpdate
import com.bytedance.playerkit.player.event.InfoSubtitleWillChange
import com.bytedance.playerkit.player.event.InfoTrackChanged
import com.bytedance.playerkit.player.event.InfoTrackInfoReady
import com.bytedance.playerkit.player.event.InfoTrackWillChange
import com.bytedance.playerkit.player.event.InfoVideoRenderingStart
import com.bytedance.playerkit.player.event.InfoVideoSizeChanged
import com.bytedance.playerkit.player.event.StateChanged
import com.bytedance.playerkit.player.event.StateCompleted
import com.bytedance.playerkit.player.event.StateError
import com.bytedance.playerkit.player.event.StatePaused
import com.bytedance.playerkit.player.event.StatePrepared
import com.bytedance.playerkit.player.event.StatePreparing
import com.bytedance.playerkit.player.event.StateStarted
import com.bytedance.playerkit.player.playback.event.ActionStartPlayback
import com.bytedance.playerkit.player.playback.event.StateBindPlayer
import com.bytedance.playerkit.player.utils.ProgressRecorder
import com.bytedance.playerkit.utils.event.Dispatcher
import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.findActivity
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.fragment.PvCancelRenewalRetainDialogFragment
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.fragment.PvLimitedTimeDiscountDialogFragment
import java.text.DecimalFormat
import kotlinx.coroutines.launch

/**
 * The pattern keeps at most one decimal and drops a trailing zero, so toCountText turns 1500 into
 * "1.5K", 2000 into "2K" and 2345678 into "2.3M". Exactly 1000 stays "1000", and zero or negative
 * values give null.
 */
private val decimalFormat = DecimalFormat("#.#")

@Composable
fun PlayerView(
    tag: String,
    playerState: PlayerControls,
    item: LordeRexEpisodeVodUI,
    scrollState: Int,
    callbacks: PlayerEventCallbacks.() -> Unit,
    adaptAspect: Boolean,
    unlockConfig: LordeRexOption,
) {
    // This is created once per composition. Later tag or callbacks values reach only
    // playerCallbacks through the effect, not this tracker.
    val eventSink = remember {
        PlaybackTracker(callbacks, tag)
    }
    val playerCallbacks = remember { PlayerEventCallbacks() }
    val coroutineScope = rememberCoroutineScope()
    // A new media source is fetched only when the item changes.
    val mediaSource = remember(item) { item.getMediaSource() }

    var firstFrameTimeState by remember { mutableLongStateOf(0L) }
    var audioStartTimeState by remember { mutableLongStateOf(0L) }
    var countdownCueState by remember { mutableStateOf(null as ScreenTextCue?) }
    var countdownCuesState by remember { mutableStateOf(emptyList<ScreenTextCue>()) }
    var collapseState by remember { mutableStateOf(false) }
    var bufferingState by remember { mutableStateOf(false) }
    var wasResumedState by remember { mutableStateOf(false) }
    var subtitleEnabledState by remember { mutableStateOf(false) }
    var subtitleTextState by remember { mutableStateOf("") }
    var aspectRatioState by remember { mutableStateOf(Rational.NaN) }
    val context = LocalContext.current
    val lifecycle = LocalLifecycleOwner.current.lifecycle

    // Any change to these keys removes the old listener and registers a new one, whose closure
    // captures the current item, tag and adaptAspect.
    DisposableEffect(playerState, eventSink, callbacks, item, adaptAspect) {
        // Handlers are installed before the listener is registered, so the first event already
        // reaches them.
        callbacks(playerCallbacks)

        val playbackListener = Dispatcher.EventListener { event ->
            eventSink.onPlayerEvent(event)
            if (event.code() != 3012 && event.code() != 3009) {
                PvLOG.logDebug(
                    "eva_player",
                    "【$tag】【onEvent】【${item.getLordeRex().getTitle()} 第${item.getEpisode().getIndex()}集】${event.javaClass.simpleName} ${event.code()}"
                )
            }
            playerCallbacks.onAnyEvent(event)

            when (event) {
                is InfoProgressUpdate -> {
                    playerState.setCurrentPosition(event.currentPosition)
                    // Progress moves both positions. ActionSeekTo moves only the display position,
                    // so the UI shows the seek target before the player reports it.
                    playerState.setDisplayPosition(event.currentPosition)
                    playerState.setDuration(event.duration)
                    playerCallbacks.onProgressUpdate(event)
                    onProgressUpdated(playerState)
                    if (countdownCuesState.isNotEmpty()) {
                        // Pick the cue whose time range contains the current position
                        countdownCueState = countdownCuesState.firstOrNull {
                            // Both bounds are inclusive. With cues [0,5000] and [5000,9000],
                            // position 5000 picks the first one. A position outside every cue sets
                            // the cue to null.
                            event.currentPosition >= it.startTime && event.currentPosition <= it.endTime
                        }
                    } else {
                        countdownCueState = null
                    }
                }
                is InfoBufferingUpdate -> {
                    playerState.setBufferedPercent(event.percent)
                }
                is ActionSeekTo -> {
                    playerState.setDisplayPosition(event.to)
                }
                is ActionStart -> {
                    collapseState = false
                }
                is ActionStartPlayback -> {
                    collapseState = false
                    coroutineScope.launch {
                    }
                }
                is ActionPause -> {
                    coroutineScope.launch {
                    }
                }
                is ActionRelease -> {
                    coroutineScope.launch {
                    }
                }
                is ActionPrepare -> {
                    bufferingState = true
                }
                is ActionSetStartWhenPrepared -> {
                    // A pause issued while the player is still preparing clears the spinner that
                    // ActionPrepare turned on. A later StatePrepared also clears it.
                    if (!event.isStartWhenPrepared) {
                        val player = playerState.controller.player()
                        if (player != null && player.isPreparing) {
                            bufferingState = false
                        }
                    }
                }
                is InfoTrackInfoReady -> {
                    playerCallbacks.onTrackInfoReady(event)
                }
                is InfoTrackWillChange -> {
                    playerCallbacks.onTrackWillChange(event)
                }
                is InfoTrackChanged -> {
                    playerCallbacks.onTrackChanged(event)
                }
                is InfoSubtitleStateChanged -> {
                    subtitleEnabledState = event.enabled
                }
                is InfoSubtitleInfoReady -> {
                    playerCallbacks.onSubtitleInfoReady(event)
                }
                is InfoSubtitleWillChange -> {
                    playerCallbacks.onSubtitleWillChange(event)
                }
                is InfoSubtitleChanged -> {
                    playerCallbacks.onSubtitleChanged(event)
                }
                is InfoSubtitleTextUpdate -> {
                    playerCallbacks.onSubtitleTextUpdate(event)
                    subtitleTextState = event.subtitleText.text
                }
                is StatePreparing -> {
                    // The stored sync progress is dropped on every prepare, and its id is cleared
                    // so this source does not look it up again.
                    ProgressRecorder.removeProgress(mediaSource.syncProgressId)
                    mediaSource.syncProgressId = null
                }
                is StatePrepared -> {
                    bufferingState = false
                    wasResumedState = false
                }
                is InfoBufferingStart -> {
                    // Buffering before the first frame is ignored when playback was paused before starting
                    if (event.bufferingStage == 0 && playerState.controller.player()?.isStartWhenPrepared == false) {
                        PvLOG.logDebug("eva_player", "【$tag】播放前进入执行了暂停，忽略首帧前的缓冲状态")
                    } else {
                        bufferingState = true
                    }
                    playerCallbacks.onBufferingStart(event)
                }
                is InfoBufferingEnd -> {
                    bufferingState = false
                    wasResumedState = false
                    playerCallbacks.onBufferingEnd(event)
                }
                is StateBindPlayer -> {
                    playerCallbacks.onStateBindPlayer(event)
                    val player = event.player
                    // Binding to a player that already exists gets no fresh state events, so
                    // buffering and subtitle state are read straight from the player here.
                    if (!player.isPreparing && !player.isBuffering) {
                        if (player.isPlaying) {
                            bufferingState = false
                            wasResumedState = false
                            if (adaptAspect && aspectRatioState == Rational.NaN) {
                                // Track dimensions are preferred over the player's reported size.
                                // The player values are used only when there is no first track.
                                // For example, 720 by 1280 gives a 720/1280 ratio, or 0.5625.
                                val width = item.getTracks().firstOrNull()?.videoWidth ?: player.videoWidth
                                val height = item.getTracks().firstOrNull()?.videoHeight ?: player.videoHeight
                                aspectRatioState = Rational(width, height)
                            }
                        }
                    } else {
                        bufferingState = true
                    }
                    if (player.isInPlaybackState) {
                        subtitleEnabledState = player.isSubtitleEnabled
                    }
                }
                is StateStarted -> {
                    playerCallbacks.onStateStarted(event)
                    bufferingState = false
                    wasResumedState = false
                    val limitedTimeDiscountShowing = PvLimitedTimeDiscountDialogFragment.isShowing()
                    val cancelRenewalRetainShowing = PvCancelRenewalRetainDialogFragment.isShowing()
                    val activity = context.findActivity()
                    // Keep playing in PiP or in foreground unless an overlay or dialog is showing
                    if (activity != null && activity.isInPictureInPictureMode || lifecycle.isResumed()) {
                        val mainProvider = MainProvider.getInstance()
                        if (mainProvider?.isShowing != true && !limitedTimeDiscountShowing && !cancelRenewalRetainShowing) {
                            return@EventListener
                        }
                    }
                    playerState.controller.pausePlayback()
                }
                is StatePaused -> {
                    // Collapse is set on every pause and cleared again by ActionStart or
                    // ActionStartPlayback.
                    collapseState = true
                    bufferingState = false
                }
                is StateCompleted -> {
                    playerCallbacks.onStateCompleted(event)
                }
                is StateChanged -> {
                    playerCallbacks.onStateChanged(event)
                }
                is InfoVideoRenderingStart -> {
                    // uptimeMillis is monotonic, so this timestamp can be compared with
                    // audioStartTimeState.
                    firstFrameTimeState = SystemClock.uptimeMillis()
                    playerCallbacks.onVideoRenderingStart(event)
                }
                is InfoAudioRenderingStart -> {
                    audioStartTimeState = SystemClock.uptimeMillis()
                }
                is InfoVideoSizeChanged -> {
                    if (adaptAspect && aspectRatioState == Rational.NaN) {
                        aspectRatioState = Rational(event.videoWidth, event.videoHeight)
                    }
                }
                is StateError -> {
                    PvLOG.logErrorWithThrowable("eva_player", "【$tag】【onStateErrorEvent】 ${event.code()}", event.e)
                    // The series cache is cleared on every error, before the handler receives the
                    // consecutive error count.
                    clearSeriesCache(item)
                    playerCallbacks.onStateError(event, eventSink.consecutiveErrorCount())
                }
            }
        }
        playerState.controller.addPlaybackListener(playbackListener)
        onDispose {
            playerState.controller.removePlaybackListener(playbackListener)
        }
    }

    SideEffect {
        // This runs after every successful recomposition, keeping the tracker in step with the
        // latest composition.
        eventSink.update()
    }
}

// Compact count text: millions as "M", thousands as "K", null when not positive
private fun Int.toCountText(): String? =
    if (this >= 1000000) decimalFormat.format(this.toFloat() / 1000000) + "M"
    else if (this > 1000) decimalFormat.format(this.toFloat() / 1000) + "K"
    else if (this > 0) this.toString()
    else null
