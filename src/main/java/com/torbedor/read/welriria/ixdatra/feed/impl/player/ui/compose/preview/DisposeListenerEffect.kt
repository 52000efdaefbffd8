package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.preview

import androidx.compose.runtime.DisposableEffectResult
import app.player.compose.PlayerControls
import com.bytedance.playerkit.player.volcengine.VolcScene
import com.torbedor.read.welriria.PvLOG

class DisposeListenerEffect(
    private val controls: PlayerControls,
    private val listener: SurfaceRenderListener
) : DisposableEffectResult {

    override fun dispose() {
        PvLOG.logDebug("eva_player", "【${VolcScene.mapScene(7)}】【LordeRexUnlockWithBlurPlayer】【onDispose】: ${controls.videoView.hashCode()}")
        // Detaches the listener so the videoView stops calling it, and stops holding its
        // lordeRex and controls, after dispose.
        controls.videoView.removeVideoViewListener(listener)
    }

}
