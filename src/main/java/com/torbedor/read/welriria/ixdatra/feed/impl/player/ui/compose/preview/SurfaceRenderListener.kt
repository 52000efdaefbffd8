/*
 * When the video view reports a surface, this listener draws a frame of the episode's media source
 * onto it. If that yields a zero size, it retries with the attached player's pre-render engine,
 * then logs the outcome.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.preview

import android.view.Surface
import app.player.compose.PlayerControls
import app.unlock.LordeRexEpisodeVodUI
import com.bytedance.playerkit.player.playback.VideoView
import com.bytedance.playerkit.player.volcengine.VolcEngineStrategy
import com.bytedance.playerkit.player.volcengine.VolcPlayer
import com.bytedance.playerkit.player.volcengine.VolcScene
import com.torbedor.read.welriria.PvLOG

class SurfaceRenderListener(
    private val lordeRex: LordeRexEpisodeVodUI,
    private val controls: PlayerControls
) : VideoView.VideoViewListener {

    override fun onSurfaceAvailable(surface: Surface?, width: Int, height: Int) {
        super.onSurfaceAvailable(surface, width, height)
        // A null surface skips both rendering and logging.
        surface?.let {
            val renderSize = IntArray(2)
            VolcEngineStrategy.renderFrame(lordeRex.mediaSource, surface, renderSize)
            if (renderSize[0] == 0 && renderSize[1] == 0) {
                // Fall back to the pre-rendering engine of the attached player, if any
                val engine = (controls.videoView.player()?.playerAdapter() as? VolcPlayer)
                    ?.takeIf { adapter -> adapter.renderType() == "preRender" }?.ttVideoEngine
                // The engine is null when no player is attached, its adapter is not a VolcPlayer,
                // or its render type is not preRender.
                VolcEngineStrategy.renderFrame(
                    lordeRex.mediaSource, surface, renderSize, engine
                )
            }

            // The size prints joined, for example 720, 1280, next to the view's hash code.
            PvLOG.logDebug("eva_player", "【${VolcScene.mapScene(7)}】【videoView】【renderFrame】 ${renderSize.joinToString()} -> ${controls.videoView.hashCode()}")
        }
    }

}
