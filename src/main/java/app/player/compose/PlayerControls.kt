/*
 * Defines the read-and-write contract for player UI state. Getters expose position, duration,
 * buffering, visibility and the view and controller, and paired setters update each mutable value.
 * Positions and durations are Long values, while the buffered percentage is an Int.
 */
package app.player.compose

import com.bytedance.playerkit.player.playback.PlaybackController
import com.bytedance.playerkit.player.playback.VideoView

interface PlayerControls {
    val isBuffering: Boolean
    val currentPosition: Long
    val duration: Long
    val bufferedPercentage: Int
    val bufferedPosition: Long
    val videoView: VideoView
    val controller: PlaybackController
    fun isPlaying(): Boolean
    fun isVisible(): Boolean
    fun isFullScreen(): Boolean
    fun setCurrentPosition(ms:Long)
    fun setDuration(ms:Long)
    fun setPlaying(state:Boolean)
    fun setFullScreen(state:Boolean)
    fun setBuffering(state:Boolean)
    fun setVisible(state:Boolean)
    fun setBufferedPosition(ms:Long)
    fun setBufferedPercentage(ms:Int)
}
