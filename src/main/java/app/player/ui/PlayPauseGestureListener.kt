/*
 * Toggles playback through the PlaybackController on a confirmed single tap, then reports the
 * click with the resulting play state and collect status when both a TrackInfo and a tracker
 * exist.
 */
package app.player.ui

import android.view.MotionEvent
import app.track.TrackInfo
import app.track.putIfAbsent
import app.track.trackWithFlags
import app.unlock.LordeRexEpisodeVodUI
import com.bytedance.playerkit.player.playback.PlaybackController
import org.json.JSONObject

/**
 * 单击切换播放/暂停，并上报点击埋点。
 */
class PlayPauseGestureListener(
    private val controller: PlaybackController,
    private val trackPage: TrackInfo?
) : BaseGestureListener() {

    override fun onSingleTapConfirmed(event: MotionEvent?): Boolean {
        // 单击播放/暂停
        val player = controller.player()
        // Starts as "play" and changes only when a playing player is paused; with no player
        // nothing is called and "play" is still reported.
        var isPause = "play"
        if (player != null) {
            if (player.isInPlaybackState) {
                if (player.isPlaying()) {
                    controller.pausePlayback()
                    isPause = "pause"
                } else {
                    controller.startPlayback()
                }
            } else {
                // A player that is not yet in playback state is started rather than paused.
                controller.startPlayback()
            }
        }
        // Reporting runs in TrackInfo scope, so displayName and findTrackable come from trackPage.
        trackPage?.run {
            // is_collectstatus falls back to false when there is no LordeRexEpisodeVodUI
            // trackable or collect status.
            val findTrackable = findTrackable(LordeRexEpisodeVodUI::class.java)
            val tracker = this@PlayPauseGestureListener.tracker
            if (tracker != null) {
                tracker.trackWithFlags(
                    "click_${displayName}_content",
                    JSONObject().apply {
                        putIfAbsent("position", "播放按钮")
                        putIfAbsent("play_state", isPause)
                        putIfAbsent(
                            "is_collectstatus",
                            findTrackable?.lordeRex?.collectStatus?.isStatus() ?: false
                        )
                    }
                )
            }
        }
        // Always consumes the tap, even when no player or tracker exists.
        return true
    }

}
