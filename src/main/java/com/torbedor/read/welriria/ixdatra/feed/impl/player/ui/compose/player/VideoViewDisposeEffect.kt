/*
 * When the owning DisposableEffect is disposed, logs the page index with the view's hash, has the
 * view model dispose the video view for that index, and then removes this page's
 * SurfaceRenderListener from the view, in that order.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player

import androidx.compose.runtime.DisposableEffectResult
import com.bytedance.playerkit.player.volcengine.VolcScene
import com.torbedor.read.welriria.PvLOG
import app.player.compose.PlayerControls

/**
 * DisposableEffect 释放时，清理 VideoView 的关联数据并移除监听。
 */
private class VideoViewDisposeEffect(
    private val index: Int,
    private val controls: PlayerControls,
    private val model: PvLordeRexPlayerViewModel,
    private val listener: SurfaceRenderListener,
) : DisposableEffectResult {
    override fun dispose() {
        PvLOG.logDebug(
            "eva_player",
            "【${VolcScene.mapScene(1)}】【LordeRexItem】【onDispose】: $index ${controls.videoView.hashCode()}"
        )
        model.disposeVideoView(index, controls.videoView)
        controls.videoView.removeVideoViewListener(listener)
    }
}
