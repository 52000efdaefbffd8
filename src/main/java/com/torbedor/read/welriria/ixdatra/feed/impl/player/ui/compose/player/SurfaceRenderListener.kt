/*
 * When the VideoView reports a surface, renders a frame of the episode's media source onto it, and
 * renderFrame writes the width and height into finalSize. A 0 by 0 result gets one more render
 * using a preRender player's engine. The final size is then logged with the index.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player

import android.view.Surface
import com.bytedance.playerkit.player.playback.VideoView
import com.bytedance.playerkit.player.volcengine.VolcEngineStrategy
import com.bytedance.playerkit.player.volcengine.VolcPlayer
import com.bytedance.playerkit.player.volcengine.VolcScene
import com.torbedor.read.welriria.PvLOG
import app.player.compose.PlayerControls
import app.unlock.LordeRexEpisodeVodUI

internal class SurfaceRenderListener(
    private val vodUi: LordeRexEpisodeVodUI,
    private val controls: PlayerControls,
    private val index: Int
) : VideoView.VideoViewListener {
    override fun onSurfaceAvailable(surface: Surface?, width: Int, height: Int) {
        super.onSurfaceAvailable(surface, width, height)
        // A null surface skips both renders and the log.
        surface?.let { surface ->
            val finalSize = IntArray(2)
            VolcEngineStrategy.renderFrame(vodUi.mediaSource, surface, finalSize)
            if (finalSize[0] == 0 && finalSize[1] == 0) {
                // 渲染结果宽高为 0 时，改用预渲染播放器的 TTVideoEngine 再渲染一次
                val source = vodUi.mediaSource
                // Null when there is no player, its adapter is not a VolcPlayer, or its render
                // type is not preRender; renderFrame then receives null as the engine.
                val currentTT = controls.videoView.player()
                    ?.playerAdapter()
                    ?.let { it as? VolcPlayer }
                    ?.takeIf { it.renderType() == "preRender" }
                    ?.getTTVideoEngine()
                VolcEngineStrategy.renderFrame(source, surface, finalSize, currentTT)
            }
            PvLOG.logDebug(
                "eva_player",
                "【${VolcScene.mapScene(1)}】【videoView】【renderFrame】$index-> ${finalSize.joinToString()} -> ${controls.videoView.hashCode()}"
            )
        }
    }
}
