/*
 * Measures playback spans for one scene from player events and hands each span to a listener and
 * to PlayTimeRecorder. dispatchEvent turns binding to a playing player, or a start, into start,
 * and unbind, pause or completion into upload. start stamps startTime and begins live timing;
 * upload measures up to now, drops spans under 200 ms, and otherwise reports the span and stores
 * it. A startTime of 0 marks no open span.
 */
package playtime

import com.bytedance.playerkit.player.event.StateCompleted
import com.bytedance.playerkit.player.event.StatePaused
import com.bytedance.playerkit.player.event.StateStarted
import com.bytedance.playerkit.player.playback.event.StateBindPlayer
import com.bytedance.playerkit.player.playback.event.StateUnbindPlayer
import com.bytedance.playerkit.utils.event.Event
import com.torbedor.read.welriria.PvLOG

class PvDurationTracker(private val scene: String?, private val onTrackTimeListener: TrackTimeListener) {

    companion object {
        private const val TAG = "PvDuration"

        fun PvDurationTracker.dispatchEvent(event: Event) {
            // Other events are ignored; a second start before an upload moves startTime forward,
            // so the earlier part is never counted.
            when (event) {
                is StateBindPlayer -> {
                    if (event.player.isPlaying) {
                        start("StateBindPlayer and Playing")
                    }
                }
                is StateStarted -> {
                    start("StateStarted")
                }

                is StateUnbindPlayer -> {
                    upload("StateUnbindPlayer")
                }

                is StatePaused -> {
                    upload("StatePaused")
                }

                is StateCompleted -> {
                    upload("StateCompleted")
                }
            }
        }
    }

    private var startTime = 0L
    private var endTime = 0L

    fun interface TrackTimeListener {
        fun onTrack(startTime: Long, endTime: Long, stayTime: Long)
    }


    /**
     * Only the recorder's live timing stops; startTime is kept, so a later upload still measures
     * from the original start.
     */
    fun pause(reason: String = "") {
        PvLOG.logDebug(TAG, "【$scene】 pause by $reason")
        PlayTimeRecorder.stopTiming()
    }

    fun start(reason: String = "") {
        PvLOG.logDebug(TAG, "【$scene】start by $reason")
        startTime = System.currentTimeMillis()
        PlayTimeRecorder.startTiming()
    }

    fun upload(reason: String = "") {
        if (startTime == 0L) {
            PvLOG.logDebug(TAG, "【$scene】 upload by $reason，but no start time")
            return
        }
        endTime = System.currentTimeMillis()
        val stayTime = endTime - startTime
        // Example: a span started at 1,000 ms and uploaded at 1,150 gives 150, which is dropped;
        // an upload at 1,300 gives 300, which is reported.
        if (stayTime < 200) {//如果停留的时间小于200ms，则视为无效的
            PvLOG.logDebug(TAG, "【$scene】 upload by $reason，but stayTime is too short: $stayTime，less than 200 ms")
            startTime = 0
            endTime = 0
            PlayTimeRecorder.stopTiming()
            return
        }
        PvLOG.logInfo(TAG, "【$scene】 upload by $reason : $stayTime")
        // If the listener throws, startTime and live timing are still reset, so a later upload
        // does not measure from the same start again.
        try {
            onTrackTimeListener.onTrack(startTime, endTime, stayTime)
        } catch (e: Exception) {
            PvLOG.logError(TAG, e.message)
        }
        endTime = 0
        startTime = 0
        PlayTimeRecorder.stopTiming()
        // Live timing is stopped before the span is stored, so a snapshot does not count the same
        // time twice.
        PlayTimeRecorder.addReadTime(stayTime)
    }

    fun getStayTime(): Long {
        if (startTime == 0L) {
            return 0
        }
        // Clamped so that a clock set back reads 0, not a negative stay.
        return (System.currentTimeMillis() - startTime).coerceAtLeast(0)
    }

    fun getStartTime() = startTime
}
