/*
 * Releases the player when EvaPlayer's audio-focus DisposableEffect leaves composition. It stops
 * focus callbacks, sets the flag passed in as isOnResumeEvent (EvaPlayer supplies
 * isFirstResumeDone), and, if the controller holds a player, pauses or stops it according to
 * isOnPauseEvent before unbinding.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.component

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import com.bytedance.playerkit.player.source.MediaSource
import com.torbedor.read.welriria.PvLOG
import audio.focus.AudioFocusListener
import audio.focus.AudioFocusManager
import app.player.compose.PlayerControls

class DisposeEffect(
    private val scene: String,
    private val autoPlay: Boolean,
    private val mediaSource: MediaSource,
    private val playerControls: PlayerControls,
    private val audioFocusListener: AudioFocusListener,
    private val isOnResumeEvent: MutableState<Boolean>,
    private val isOnPauseEvent: MutableState<Boolean>
) : DisposableEffectResult {


    /**
     * The observer is removed before playback is touched, so a focus gain cannot call
     * startPlayback on a player that is being released.
     */
    override fun dispose() {
        PvLOG.logDebug(
            TAG,
            "【$scene】" +
                    "【EvaPlayer】" +
                    "【${autoPlay}】" +
                    "【DisposableEffect.onDispose.Unit】" +
                    mediaSource.mediaId + " " + playerControls.controller.player()
        )
        // 音频焦点处理
        AudioFocusManager.removeObserver(audioFocusListener)
        isOnResumeEvent.value = true
        if (playerControls.controller.player() != null) {
            //dispose调用时可能onPause事件还没执行，也就是生命周期处于resume，此时只暂停播放
            if (isOnPauseEvent.value) {
                // isOnPauseEvent is true from a resume until the next pause callback, so true here
                // means the page is still resumed.
                playerControls.controller.pausePlayback()
            } else {
                playerControls.controller.stopPlayback()
            }
            playerControls.controller.unbindPlayer()
        }
    }
}
