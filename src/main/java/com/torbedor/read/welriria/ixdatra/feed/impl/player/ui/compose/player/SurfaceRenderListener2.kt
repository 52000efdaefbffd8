/*
 * Renders a first frame of the episode's media source onto the video view's surface once it
 * becomes available. renderFrame fills a two-element array. If both values stay zero, it renders
 * again with the engine of the view's player. The result is logged with the index and the view's
 * hash.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player

import android.view.Surface
import app.player.compose.PlayerControls
import app.unlock.LordeRexEpisodeVodUI
import com.bytedance.playerkit.player.playback.VideoView
import com.bytedance.playerkit.player.volcengine.VolcEngineStrategy
import com.bytedance.playerkit.player.volcengine.VolcPlayer
import com.bytedance.playerkit.player.volcengine.VolcScene
import com.torbedor.read.welriria.PvLOG

class SurfaceRenderListener2 internal constructor(
    private val episodeVod: LordeRexEpisodeVodUI,
    private val controls: PlayerControls,
    private val index: Int
) : VideoView.VideoViewListener {

    override fun onSurfaceAvailable(
        surface: Surface?,
        width: Int,
        height: Int
    ) {
        super.onSurfaceAvailable(surface, width, height)
        // A null surface skips both rendering and the log line.
        surface?.let {
            // Starting at 0,0 means an array that renderFrame leaves untouched triggers the second
            // attempt.
            val frames = intArrayOf(0, 0)
            VolcEngineStrategy.renderFrame(
                episodeVod.mediaSource,
                it,
                frames
            )
            // 首次渲染未得到尺寸时，用预渲染播放器的引擎再渲染一次
            if (frames[0] == 0 && frames[1] == 0) {
                VolcEngineStrategy.renderFrame(
                    episodeVod.mediaSource,
                    it,
                    frames,
                    (controls.videoView.player()?.playerAdapter() as? VolcPlayer)?.takeIf { v -> v.renderType() == "preRender" }
                        ?.ttVideoEngine
                )
            }
            PvLOG.logDebug(
                "eva_player",
                "【${
                    VolcScene.mapScene(
                        1
                    )
                }】【videoView】【renderFrame】${this@SurfaceRenderListener2.index}-> ${frames.joinToString()} -> ${controls.videoView.hashCode()}"
            )
        }
    }

}
