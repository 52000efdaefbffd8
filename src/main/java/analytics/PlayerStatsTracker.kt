/*
 * Turns playback events from a short-video scene into analytics traces sent through ErrorReporter,
 * and keeps per-media session timing plus a running daily play record. The scene's playback
 * controller feeds every event into handleEvent, which dispatches by code to start,
 * accumulatePlayTime, commitSession and buildEventMap. sessionStats holds the current media's
 * session, playStartTime marks an open play segment, and recordData sums duration and start count.
 * The companion's isFirstLaunch and lastMediaId are shared by every tracker instance in the
 * process. On each ON_PAUSE, rotateRecord persists recordData to PlayerRecordStore and reports a
 * stored record from an earlier day.
 */
package analytics

import android.os.SystemClock
import android.text.TextUtils
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import app.DateUtil
import app.player.cover.SceneView
import com.bytedance.playerkit.player.event.InfoBufferingEnd
import com.bytedance.playerkit.player.event.InfoBufferingStart
import com.bytedance.playerkit.player.event.InfoCacheUpdate
import com.bytedance.playerkit.player.event.StateError
import com.bytedance.playerkit.player.playback.PlaybackController
import com.bytedance.playerkit.player.source.MediaSource
import com.bytedance.playerkit.utils.event.Event
import com.ss.ttvideoengine.TTVideoEngine
import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.ixdatra.feed.impl.sls.PvPlayerRecordData
import java.lang.ref.WeakReference
import reporting.ErrorReporter

/**
 * The scene view is held only weakly, so once it is collected every controller or source lookup
 * yields null and the handlers fall back to their null defaults.
 */
class PlayerStatsTracker(shortVideoSceneView: SceneView,
                         lifecycleOwner: LifecycleOwner,
                         onPlayFirstFrame: (() -> Unit)?,
                         getEventMapExt: (() -> Map<String, Any>)?
) : LifecycleEventObserver {
    /**
     * Starts null, so the check in init always registers the observer at construction.
     */
    private var lifecycleOwner: LifecycleOwner? = null
    /**
     * Uptime in ms when the current play segment opened; 0 means no segment is open.
     */
    private var playStartTime = 0L
    private var onFirstFrame: (() -> Unit)? = onPlayFirstFrame
    private var extraEventProvider: (() -> Map<String, Any>)? = getEventMapExt
    /**
     * Last non-empty media id this instance committed; while empty, getFirstFrameType reports a
     * click rather than a slide.
     */
    private var previousMediaId = ""
    /**
     * Keyed by media id; set true on first frame and set false on the 2007 and 1006 codes, so a
     * later start of the same media can record a new start time.
     */
    private val firstFrameShown: HashMap<String, Boolean> = HashMap()
    /**
     * Keyed by buffer id; events with no id all use key 0.
     */
    private val bufferStartTimes = HashMap<Int, Long>()
    private val sessionStats: PlayerLogInfo = PlayerLogInfo()
    private val recordData = PvPlayerRecordData()
    private val sceneViewRef = WeakReference(shortVideoSceneView)

    companion object {
        // Companion fields are shared across all trackers; the first first-frame report or any
        // pause clears this flag.
        private var isFirstLaunch = true
        private var lastMediaId = ""

        // Dispatches playback events by their code
        private fun handleEvent(tracker: PlayerStatsTracker, event: Event) {
            when (event.code()) {
                3004 -> {
                    // With no source, the literal key "mediaId" is marked instead.
                    val curMediaId = tracker.getCurrentSource()?.mediaId ?: "mediaId"
                    tracker.firstFrameShown[curMediaId] = true
                    // A zero start time, as after a pause, means no first-frame cost is reported.
                    if (tracker.sessionStats.startPlayBackTime > 0) {
                        tracker.sessionStats.renderingStartTime = tracker.currentTime()
                        val eventMap = tracker.buildEventMap(event)
                        val firstFrameType = tracker.getFirstFrameType()
                        // Example: start at 1000 ms uptime and render at 1350 gives a cost of 350.
                        val firstFrameTime= tracker.sessionStats.renderingStartTime -tracker.sessionStats.startPlayBackTime
                        val cacheType = tracker.getCacheType()
                        val firstFrameCostTrace = PvFirstFrameCostTrace(eventMap, type = firstFrameType, cost = firstFrameTime, status = cacheType)
                        ErrorReporter.report(firstFrameCostTrace)

                        PvLOG.logInfo("tester_items","首帧播放${tracker.getCurrentSource()?.mediaId},time==${tracker.sessionStats.renderingStartTime - tracker.sessionStats.startPlayBackTime}")
                        tracker.onFirstFrame?.invoke()
                    }
                }

                3016 -> {
                    tracker.getVideoEngine(event)
                    // Any event that is not an InfoCacheUpdate leaves 0, so isCache becomes false.
                    var cachedBytes = 0L
                    if (event is InfoCacheUpdate) {
                        cachedBytes = event.cachedBytes
                    }
                    tracker.sessionStats.isCache = cachedBytes > 0
                    PvLOG.logError("PvPlayerTalreVex","CACHE_UPDATE=${tracker.sessionStats.isCache}")

                }
                10002 -> {
                    val preTime = tracker.currentTime()
                    // For the same media, the start time is set only if none is recorded and its
                    // first frame has not been shown yet.
                    if (tracker.sessionStats.currentMediaId  == tracker.getCurrentSource()?.mediaId) {
                        if (tracker.sessionStats.startPlayBackTime == 0L && tracker.firstFrameShown[tracker.sessionStats.currentMediaId] != true) {
                            tracker.sessionStats.startPlayBackTime = preTime
                        }
                    }
                    // A new media id starts a session only when its first track has a non-empty
                    // URL; otherwise the old session stays as it is.
                    if (tracker.sessionStats.currentMediaId != tracker.getCurrentSource()?.mediaId){
                        val videoEngine = tracker.getCurrentSource()?.getFirstTrack(1)?.url
                        if (!TextUtils.isEmpty(videoEngine)) {
                            tracker.commitSession()
                            tracker.sessionStats.currentMediaId = tracker.getCurrentSource()?.mediaId ?: ""
                            tracker.sessionStats.startPlayBackTime = preTime
                            tracker.recordData.startCount++
                            val eventMap = tracker.buildEventMap(event)
                            val playStartTrace = PlayStartTrace(eventMap)
                            ErrorReporter.report(playStartTrace)
                        }
                    }
                    // Restart the first-frame clock when the recorded start is over 10 s old
                    if (tracker.sessionStats.startPlayBackTime != 0L && preTime - tracker.sessionStats.startPlayBackTime > 10 * 1000) {
                        // Example: start recorded at 5000 and event at 16000 gives a gap of 11000,
                        // so the start becomes 16000.
                        PvLOG.logError("PvPlayerTalreVex","first_frame_cost 计算错误排查中")
                        tracker.sessionStats.startPlayBackTime = preTime
                    }
                }


                2008 -> {
                    val eventMap = tracker.buildEventMap( event)
                    val playCompleteTrace = PvCompletedTrace(eventMap)
                    ErrorReporter.report(playCompleteTrace)
                }

                2004 -> {
                    tracker.start()
                }
                2005 -> {
                    tracker.accumulatePlayTime()
                }
                // Commits only when the session belongs to the current source, so an event
                // arriving after a switch does not wipe the new session.
                2006 -> {
                    if (tracker.getCurrentSource() != null && tracker.getCurrentSource()?.mediaId == tracker.sessionStats.currentMediaId) {
                        tracker.commitSession()

                    }
                }
                2007 -> {
                    if (tracker.getCurrentSource()?.mediaId == tracker.sessionStats.currentMediaId) {
                        tracker.firstFrameShown[tracker.sessionStats.currentMediaId] = false
                        tracker.commitSession()
                    }
                }
                // Closes the play segment with this event, then resets the session as in the 2007
                // case.
                1006 -> {
                    tracker.accumulatePlayTime(event)
                    if (tracker.getCurrentSource()?.mediaId == tracker.sessionStats.currentMediaId) {
                        tracker.firstFrameShown[tracker.sessionStats.currentMediaId] = false
                        tracker.commitSession()
                    }
                }
                3007 -> {
                    // The play segment is closed before buffering, so buffering time is not
                    // counted as play time.
                    tracker.accumulatePlayTime()
                    val bufferingStart = event as? InfoBufferingStart
                    val bufferType = InfoBufferingStart.mapBufferingType(bufferingStart?.bufferingType ?: -1)
                    tracker.bufferStartTimes[bufferingStart?.bufferId ?: 0] = tracker.currentTime()
                    val eventMap = tracker.buildEventMap(event)
                    ErrorReporter.report(PvBufferTypeTrace(eventMap, type = bufferType, stage = "", reason = ""))
                }
                // Reopens the play segment; the cost is reported only if a matching start was
                // stored, and the entry stays in the map.
                3008 -> {
                    tracker.start()
                    val bufferingEnd = event as? InfoBufferingEnd
                    val startTime = tracker.bufferStartTimes[bufferingEnd?.bufferId ?: 0] ?: 0L
                    // Example: buffering started at 2000 and ended at 2600 gives a cost of 600.
                    val costTime = tracker.currentTime() - startTime
                    if (startTime != 0L){
                        val eventMap =  tracker.buildEventMap( event)
                        ErrorReporter.report(PvBufferCostTrace(eventMap, cost = costTime, type = "", stage = "", reason = ""))
                    }
                }
                2009 -> {
                    val eventMap = tracker.buildEventMap( event)
                    val errorEvent = event as? StateError
                    // Uses -1 and an empty message when the event is not a StateError or has no
                    // exception.
                    val code =  errorEvent?.e?.code ?: -1
                    val msg = errorEvent?.e?.message ?: ""
                    ErrorReporter.report(PlayErrorTrace(eventMap, code = code, msg = msg))
                    tracker.accumulatePlayTime(event)
                }
            }
        }
    }

    /**
     * Registers the playback listener first, then swaps the lifecycle observer; removing from a
     * null owner does nothing.
     */
    init {
        sceneViewRef?.get()?.getShortVideoPageView()?.getPlaybackController()?.addPlaybackListener {
            handleEvent(this@PlayerStatsTracker, it)
        }
        if (this.lifecycleOwner != lifecycleOwner) {
            this.lifecycleOwner?.lifecycle?.removeObserver(this@PlayerStatsTracker)
            this.lifecycleOwner = lifecycleOwner
            this.lifecycleOwner?.lifecycle?.addObserver(this@PlayerStatsTracker)
        }
    }

    /**
     * Uptime excludes deep sleep; only differences between two readings are used.
     */
    private fun currentTime(): Long {
        return SystemClock.uptimeMillis()
    }

    private fun reportRecord(data: PvPlayerRecordData) {
        // A record with zero duration is never reported.
        if (data.duration > 0) {
            val playDailyDurationEvent = PlayDailyDurationEvent(count = data.startCount, cost = data.duration)
            ErrorReporter.report(playDailyDurationEvent)
        }
    }

    /**
     * No-op without an open segment, so back-to-back calls count once; example: opened at 10000,
     * now 13500 adds 3500 to the daily duration, reports it, then closes the segment.
     */
    fun accumulatePlayTime(event: Event? = null) {
        if (playStartTime == 0L) return
        val now = currentTime()
        val delta = now - playStartTime
        recordData.duration += delta
        val eventMap = buildEventMap(event)
        ErrorReporter.report(PlayMediaTrace(eventMap, cost = delta))
        playStartTime = 0
    }

    /**
     * Copies a non-empty id into both the instance and shared fields before the reset, so
     * getFirstFrameType sees a previous media.
     */
    fun commitSession() {
        if (sessionStats.currentMediaId != "") {
            previousMediaId = sessionStats.currentMediaId
            lastMediaId = sessionStats.currentMediaId
        }
        sessionStats.resetLogInfo()
    }

    /**
     * Closes any open segment first so in-flight time lands in recordData, then reports and clears
     * a stored record from another day, saves today's totals and zeroes the in-memory counters.
     */
    private fun rotateRecord() {
        accumulatePlayTime()
        val data = PlayerRecordStore.getRecord()
        if (data != null && data.timestamp !=  DateUtil.today()) {
            reportRecord(data)
            PlayerRecordStore.clearRecord()
        }
        PlayerRecordStore.saveRecord(
            PvPlayerRecordData(
                DateUtil.today(), recordData.duration, recordData.startCount
            )
        )
        recordData.resetRecord()
    }
    fun getPlaybackController(): PlaybackController? {
        return  sceneViewRef?.get()?.getShortVideoPageView()?.getPlaybackController()
    }

    fun getCacheType(): String {
        // isCache is set by the 3016 branch from the cached byte count.
        return if (sessionStats.isCache){
            "cache_no_preRender"
        }else {
            "no_cache_no_preRender"
        }
    }


     /**
      * "launch" only while the shared flag is set and no media has been committed anywhere;
      * afterwards it is "click" until this instance commits, then "slide". Both paths clear the
      * shared flag.
      */
     fun getFirstFrameType() : String {
         if (isFirstLaunch && lastMediaId == "") {
             isFirstLaunch = false
             return "launch_first_frame"
         }else {
             isFirstLaunch = false
             return if (previousMediaId == "") {
                 "click_first_frame"
             } else {
                 "slide_first_frame"
             }
         }
    }
    fun getCurrentSource() : MediaSource?{
         // Null when the view has been collected or any link of the chain is missing.
         return  sceneViewRef?.get()?.getShortVideoPageView()?.getPlaybackController()?.videoView()?.dataSource

    }



    fun getVideoEngine(event: Event?): TTVideoEngine? {
      return  null
    }


    /**
     * Without an engine, writes vid into the existing session params, merges the extras over them,
     * and returns that same map, so keys persist across events until the session resets.
     */
    fun buildEventMap(event: Event?): Map<String, Any> {
        val result = HashMap<String, Any?>()
        val vid = getVideoEngine(event)
        if (vid != null) {
            result["codec"] = vid.getLogValueString()
            result["duration"] = vid.getVideoDuration()
            result["vid"] = vid.videoID
            result["file_size"] = vid.getLogValueLong()
            result["width"] = vid.videoWidth
            result["height"] = vid.videoHeight
            result["bitrate"] = vid.getVideoBitrate()
            result["ttvideo_did"] = getDeviceId()
            result["h265_support"] = isH265HardwareEnabled()
            extraEventProvider?.invoke()?.let {
                result.putAll(it)
            }
            sessionStats.params = result
            return result as Map<String, Any>
        } else {
            sessionStats.params["vid"] = sessionStats.currentMediaId
            extraEventProvider?.invoke()?.let {
                sessionStats.params.putAll(it)
            }
            return sessionStats.params as Map<String, Any>
        }
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
       when(event){
           Lifecycle.Event.ON_PAUSE ->   {
               // Zeroing the start time keeps a first frame after resume from being timed against
               // a stale start.
               sessionStats.startPlayBackTime = 0L
               isFirstLaunch = false
               rotateRecord()
           }
           else -> {}
       }
    }

    /**
     * Returns early when a player exists but is not playing; with no player it still opens a
     * segment, and an already open segment is never restarted.
     */
    fun start(){
        if (getPlaybackController()?.player() != null &&
            getPlaybackController()?.player()?.isPlaying() == false
        ) {
            return
        }
        if (playStartTime != 0L) return
        playStartTime = currentTime()
    }

}
