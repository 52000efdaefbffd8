/*
 * Detaches the surface render listener from the video view when the Compose effect is disposed,
 * logging the index and view hash first.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import app.player.compose.PlayerControls
import com.bytedance.playerkit.player.volcengine.VolcScene
import com.torbedor.read.welriria.PvLOG

class VideoListenerDisposable(
    private val index: Int,
    private val controls: PlayerControls,
    private val listener: SurfaceRenderListener2,
    private val state :MutableState<Boolean>
): DisposableEffectResult {

    override fun dispose() {
        PvLOG.logDebug(
            "eva_player",
            "【${VolcScene.mapScene(1)}】【LordeRexUnlockWithBlurPlayer】【onDispose】: $index ${controls.videoView.hashCode()}",
        )
        controls.videoView.removeVideoViewListener(listener)
        // This is set after the listener is removed, so observers of state see true only after it
        // is detached.
        state.value = true
    }
}
