/*
 * Reuses VideoViews last-in first-out. recycle pools a view and stops and unbinds its controller,
 * and acquire returns the most recently pooled view or builds a new one.
 */
package app.player.compose

import com.bytedance.playerkit.player.playback.VideoView

import kotlin.collections.ArrayDeque

class VideoViewPool {
    /**
     * Zero is only the initial capacity, and the deque grows as views are recycled.
     */
    private val pool = ArrayDeque<VideoView>(0)

    fun acquire(factory: () -> VideoView): VideoView {
        return if (pool.isNotEmpty()) pool.removeLast() else factory()
    }

    fun isPooled(videoView: VideoView): Boolean {
        return videoView in pool
    }

    fun recycle(videoView: VideoView) {
        pool.addLast(videoView)
        if (videoView.controller() != null) {
            videoView.controller()?.stopPlayback()
            videoView.controller()?.unbind()
        }
    }
}
