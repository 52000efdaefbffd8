/*
 * Keeps a composable's player-backed Compose states in step with one media source while the effect
 * is in composition. invoke registers one listener on the shared PlayerControls' controller, and
 * its dispose handle removes that same listener. Each event first goes to the PlaybackTracker and
 * callbacks.onPrepared, then a type switch does the event-specific work. That work writes the
 * passed MutableStates (paused, buffering, subtitles, cue, aspect ratio, frame times), forwards to
 * PlayerEventCallbacks, and may pause playback or clear the episode cache. Event types the switch
 * does not list get only the tracker and onPrepared calls.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.component

import analytics.PlaybackTracker
import android.content.Context
import android.os.SystemClock
import android.util.Rational
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.lifecycle.Lifecycle
import app.countdown.PvScreenTextCue
import app.ctx.MainProvider
import app.libbase.isResumed
import app.player.compose.PlayerControls
import app.player.compose.PlayerEventRegistry
import app.unlock.LordeRexEpisodeVodUI
import com.bytedance.playerkit.player.event.*
import com.bytedance.playerkit.player.playback.event.ActionStartPlayback
import com.bytedance.playerkit.player.playback.event.StateBindPlayer
import com.bytedance.playerkit.player.source.MediaSource
import com.bytedance.playerkit.player.utils.ProgressRecorder
import com.bytedance.playerkit.utils.event.Dispatcher
import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.findActivity
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.fragment.PvCancelRenewalRetainDialogFragment
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.fragment.PvLimitedTimeDiscountDialogFragment
import kotlinx.coroutines.CoroutineScope

/**
 * PlayerView's effect for one media source: listens to the player and keeps PlayerView's states
 * (paused, buffering, subtitle text, first video/audio frame times, aspect ratio, current screen
 * text) in step; the listener is removed when the effect leaves.
 */
internal class MediaSourceEffect(
    private val callbacks: PlayerEventCallbacks,
    private val onEvent: (PlayerEventRegistry) -> Unit,
    private val playerState: PlayerControls,
    private val tracker: PlaybackTracker,
    private val scene: String,
    private val item: LordeRexEpisodeVodUI,
    private val scope: CoroutineScope,
    private val source: MediaSource,
    private val isFullScene: Boolean,
    private val context: Context,
    private val lifecycle: Lifecycle,
    private val cues: State<List<PvScreenTextCue>>,
    private val currentCue: MutableState<PvScreenTextCue?>,
    private val paused: MutableState<Boolean>,
    private val buffering: MutableState<Boolean>,
    private val subtitleEnabled: MutableState<Boolean>,
    private val subtitleText: MutableState<String>,
    private val loadingVisible: MutableState<Boolean>,
    private val aspectRatio: MutableState<Rational>,
    private val videoStartTime: MutableLongState,
    private val audioStartTime: MutableLongState,
) : (DisposableEffectScope) -> DisposableEffectResult {

    /**
     * The listener is kept in a local so that onDispose removes exactly the instance added here; a
     * new lambda would not match it.
     */
    override fun invoke(effectScope: DisposableEffectScope): DisposableEffectResult {
        val listener = Dispatcher.EventListener { event -> onPlayerEvent(event) }
        playerState.controller.addPlaybackListener(listener)
        return effectScope.onDispose { playerState.controller.removePlaybackListener(listener) }
    }

    /**
     * Runs for every playback event the controller sends while the effect is active.
     */
    private fun onPlayerEvent(event: com.bytedance.playerkit.utils.event.Event) {
        // The tracker and onPrepared see every event, including types the switch below ignores, so
        // they must tolerate any event type.
        tracker.onPlayerEvent(event)
        callbacks.onPrepared(event)
        when (event) {
            is InfoProgressUpdate -> {
                // A progress update carries both position and duration, so both are set before the
                // speed and cue handling.
                playerState.setCurrentPosition(event.currentPosition)
                playerState.setDuration(event.duration)
                callbacks.onPlaybackSpeedApplied(event)
                // Both ends of a cue's window count; no match clears the cue.
                currentCue.value = cues.value.firstOrNull {
                    // With a cue spanning 1000 to 2000, a position of 2000 still shows it and 2001
                    // clears it; with overlapping cues the first in list order wins.
                    event.currentPosition >= it.startTime && event.currentPosition <= it.endTime
                }
            }
            is InfoBufferingUpdate -> playerState.setBufferedPercentage(event.percent)
            is ActionSeekTo -> playerState.setCurrentPosition(event.to)
            is ActionStart, is ActionStartPlayback -> paused.value = false
            is ActionPrepare -> buffering.value = true
            is ActionSetStartWhenPrepared -> {
                // A pause while still preparing clears the spinner ActionPrepare turned on.
                if (!event.isStartWhenPrepared && playerState.controller.player()?.isPreparing == true) {
                    // A null player makes the check false, so buffering stays on.
                    buffering.value = false
                }
            }
            is InfoTrackInfoReady -> callbacks.onTrackInfoReady(event)
            is InfoTrackWillChange -> callbacks.onTrackWillChange(event)
            is InfoTrackChanged -> callbacks.onTrackChanged(event)
            is InfoSubtitleStateChanged -> subtitleEnabled.value = event.enabled
            is InfoSubtitleInfoReady -> callbacks.onSubtitleInfoReady(event)
            is InfoSubtitleWillChange -> callbacks.onSubtitleWillChange(event)
            is InfoSubtitleChanged -> callbacks.onSubtitleChanged(event)
            is InfoSubtitleTextUpdate -> {
                // The callback runs before subtitleText changes, so it still sees the previous
                // text there.
                callbacks.onSubtitleTextUpdate(event)
                subtitleText.value = event.subtitleText.text
            }
            is StatePreparing -> {
                // The stored sync progress is used once, by this prepare.
                ProgressRecorder.removeProgress(source.syncProgressId)
                // The id is cleared right after its progress is removed.
                source.syncProgressId = null
            }
            is StatePrepared -> buffering.value = false
            is InfoBufferingStart -> {
                // Buffering before the first frame of a source paused before starting is ignored.
                if (event.bufferingStage == 0 && playerState.controller.player()?.isStartWhenPrepared == false) {
                    // Only this log runs here; the buffering flag is left unchanged. A null player
                    // makes the condition false and takes the else branch.
                    PvLOG.logDebug("eva_player", "【$scene】播放前进入执行了暂停，忽略首帧前的缓冲状态")
                } else {
                    buffering.value = true
                }
                // The callback fires in both branches, even when the flag was not set.
                callbacks.onBufferingStart(event)
            }
            is InfoBufferingEnd -> {
                buffering.value = false
                // Buffering end also hides the loading overlay, which no other branch here clears.
                loadingVisible.value = false
                callbacks.onBufferingEnd(event)
            }
            is StateBindPlayer -> {
                callbacks.onBindPlayer(event)
                // The player's current flags are used instead of waiting for later events.
                val player = event.player
                // A player bound when already running sends no fresh state events: read it here.
                if (!player.isPreparing && !player.isBuffering) {
                    // A bound player that is idle and not playing leaves the buffering flag
                    // unchanged.
                    if (player.isPlaying) buffering.value = false
                } else {
                    buffering.value = true
                }
                // Subtitle state is copied only while the player is in a playback state.
                if (player.isInPlaybackState) subtitleEnabled.value = player.isSubtitleEnabled
            }
            is StateStarted -> {
                callbacks.onStateStarted(event)
                buffering.value = false
                // Keeps playing in picture-in-picture or in the foreground unless an overlay shows.
                val activity = context.findActivity()
                // && binds before ||, so this reads (activity found and in picture-in-picture) or
                // lifecycle resumed; if neither holds, playback is paused below.
                if (activity != null && activity.isInPictureInPictureMode || lifecycle.isResumed()) {
                    // A null MainProvider instance counts as not showing; any one of the three
                    // overlays showing falls through to the pause.
                    if (MainProvider.getInstance()?.isShowing() != true &&
                        !PvLimitedTimeDiscountDialogFragment.isShowing() &&
                        !PvCancelRenewalRetainDialogFragment.isShowing()
                    ) return
                }
                // Reached when the screen is neither in picture-in-picture nor resumed, or when an
                // overlay is up.
                playerState.controller.pausePlayback()
            }
            is StatePaused -> {
                paused.value = true
                // A pause also ends any buffering spinner.
                buffering.value = false
            }
            is StateCompleted -> callbacks.onStateCompleted(event)
            is StateChanged -> callbacks.onStateChanged(event)
            is InfoVideoRenderingStart -> {
                // Each rendering-start event overwrites the stored uptime, so the value is the
                // latest first-frame time, in SystemClock.uptimeMillis units.
                videoStartTime.longValue = SystemClock.uptimeMillis()
                callbacks.onVideoRenderingStart(event)
            }
            is InfoAudioRenderingStart -> audioStartTime.longValue = SystemClock.uptimeMillis()
            is InfoVideoSizeChanged -> {
                // Only the first reported size in the full scene sets the ratio; once it is no
                // longer NaN, later size changes are ignored. For example, 1080x1920 gives a ratio
                // equal to 9/16.
                if (isFullScene && aspectRatio.value == Rational.NaN) {
                    aspectRatio.value = Rational(event.videoWidth, event.videoHeight)
                }
            }
            is StateError -> {
                PvLOG.logErrorWithThrowable("eva_player", "【$scene】【onStateErrorEvent】 ${event.code()}", event.e)
                // The episode's cache is cleared before the error callback runs, and the callback
                // gets the tracker's consecutive error count.
                clearEpisodeCache(item)
                callbacks.onStateError(event, tracker.consecutiveErrorCount)
            }
        }
    }
}
