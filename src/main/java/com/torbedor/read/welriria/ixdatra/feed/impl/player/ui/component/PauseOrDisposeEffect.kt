/*
 * Pause-side counterpart to EvaPlayer's resume effect: LifecycleResumeEffect calls
 * runPauseOrOnDisposeEffect on ON_PAUSE, when the effect leaves composition, or when its keys
 * change. It clears isOnPauseEvent, which DisposeEffect reads later, and then lets playback
 * continue in picture-in-picture or pauses it.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.component

import android.app.Activity
import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.lifecycle.compose.LifecyclePauseOrDisposeEffectResult
import androidx.lifecycle.compose.LifecycleResumePauseEffectScope
import com.bytedance.playerkit.player.source.MediaSource
import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.findActivity
import app.player.compose.PlayerControls

class PauseOrDisposeEffect(
    private val scope: LifecycleResumePauseEffectScope,
    private val scene: String,
    private val autoPlay: Boolean,
    private val mediaSource: MediaSource,
    private val context: Context,
    private val playerControls: PlayerControls,
    private val isOnPauseEvent: MutableState<Boolean>
) : LifecyclePauseOrDisposeEffectResult {
    override fun runPauseOrOnDisposeEffect() {
        PvLOG.logDebug(
            TAG,
            "【" + scene + "】" +
                    "【EvaPlayer】" +
                    "【" + autoPlay + "】" +
                    "【LifecycleResumeEffect.onPauseOrDispose.mediaSource】：" +
                    mediaSource.mediaId + " " + mediaSource.hashCode()
        )
        // Cleared before branching, so a DisposeEffect that runs after this picks stopPlayback
        // instead of pausePlayback.
        isOnPauseEvent.value = false
        val isPip = context.findActivity()?.isInPictureInPictureMode ?: false
        // In PiP, playback is left running. If the player is already paused there, the found
        // activity is finished.
        if (isPip) {
            PvLOG.logDebug(
                TAG,
                "【" + scene + "】" +
                        "【EvaPlayer】" +
                        "【" + autoPlay + "】" +
                        "【LifecycleResumeEffect.onPauseOrDispose.mediaSource】：" +
                        "画中画模式，不执行暂停播放"
            )
            // 画中画模式下不暂停播放
            if (playerControls.controller.player()?.isPaused() == true) {
                context.findActivity()?.finish()
            }
        } else if (context !is Activity || !context.isFinishing) {
            // Reached outside PiP. A context that is not itself an Activity always pauses, while
            // an Activity that is finishing skips the pause.
            PvLOG.logDebug(
                TAG,
                "【" + scene + "】" +
                        "【EvaPlayer】" +
                        "【" + autoPlay + "】" +
                        "【LifecycleResumeEffect.onPauseOrDispose.mediaSource】：" +
                        "pausePlayback"
            )
            playerControls.controller.pausePlayback()
        }
    }
}
