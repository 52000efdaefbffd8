/*
 * Maps gestures on the player layer to PlaybackController actions: a double tap toggles playback,
 * and a long press while playing sets 1.5x speed and raises the long_press_event flag. The next
 * onUp reads that flag to restore 1x and clear it. A single tap only forwards an event to
 * pageViewBlock, while double taps and speed-ups are reported through the tracker.
 */
package app.player.ui

import android.view.MotionEvent
import app.track.TrackInfo
import app.track.putIfAbsent
import app.track.trackWithFlags
import com.bytedance.playerkit.player.playback.PlaybackController
import com.torbedor.read.welriria.view.PvLifecycleBinder
import org.json.JSONObject

/**
 * 播放页手势层：双击切换播放/暂停；播放中长按以 1.5 倍速播放，抬起时恢复 1.0 倍速；
 * 单击转发给页面块。
 */
class PlayerGestureListener(
    private val pageViewBlock: PvLifecycleBinder?,
    private val controller: PlaybackController,
    private val trackPage: TrackInfo?
) : BaseGestureListener() {

    override fun onUp(event: MotionEvent?): Boolean {
        // Only a lift that follows an accepted long press finds the flag true; an unset flag reads
        // as null, and == true treats it as false, so speed is left alone.
        if (readEvent(
                "long_press_event",
                Boolean::class.java
            ) == true
        ) {
            controller.player()?.setSpeed(1f)
            reportEvent("long_press_event", false)
        }
        return true
    }

    override fun onDoubleTap(event: MotionEvent?): Boolean {
        // 双击播放/暂停
        val player = controller.player()
        // true is reported as "play"; it becomes false only when a playing player is paused.
        var isPause = true
        if (player != null) {
            if (player.isInPlaybackState) {
                if (player.isPlaying()) {
                    controller.pausePlayback()
                    isPause = false
                } else {
                    controller.startPlayback()
                    isPause = true
                }
            } else {
                controller.startPlayback()
            }
        }
        trackPage?.run {
            val tracker = this@PlayerGestureListener.tracker
            if (tracker != null) {
                tracker.trackWithFlags(
                    "click_${displayName}_content",
                    JSONObject().apply {
                        putIfAbsent("position", "短剧")
                        putIfAbsent("play_state", if (isPause) "play" else "pause")
                    }
                )
            }
        }
        return true
    }

    override fun onLongPress(event: MotionEvent?) {
        super.onLongPress(event)
        // 只在播放中才生效
        val player = controller.player()
        // Returning here means no speed change, no flag and no report, so the following onUp also
        // skips the reset.
        if (player == null || !player.isPlaying) return
        controller.player()?.setSpeed(1.5f)
        reportEvent("long_press_event", true)
        trackPage?.run {
            val tracker = this@PlayerGestureListener.tracker
            if (tracker != null) {
                tracker.trackWithFlags(
                    "click_${displayName}_content", JSONObject().apply {
                        putIfAbsent("position", "倍速")
                        putIfAbsent("content", "1.5")
                    })
            }
        }
    }

    /**
     * Returns true without touching playback; when pageViewBlock is null the tap is simply
     * consumed.
     */
    override fun onSingleTapConfirmed(event: MotionEvent?): Boolean {
        pageViewBlock?.reportEvent("single_tap_event", Unit)
        return true
    }
}
