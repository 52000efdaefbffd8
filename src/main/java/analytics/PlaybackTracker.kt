/*
 * Tracks playback of one episode item and turns player events into analytics traces and play-time
 * totals. onPlayerEvent is the single entry point. It writes timings into the Compose-backed
 * PlaybackState and reports start, first-frame, prepare, buffer, completion and error traces, each
 * built from buildEventParams. Watched time is bracketed by startPlayTimer and
 * accumulatePlayDuration through PlayerRecordHolder.cost and PlayerRecordHolder.record, which are
 * reached statically rather than per instance. The companion's mediaIdByScene and lastMediaId
 * carry first-frame history across trackers, and finish closes any open span and persists the
 * totals.
 */
package analytics

import android.os.SystemClock
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import app.DateUtil
import app.player.compose.PlayerControls
import app.request.LordeRexOption
import app.unlock.LordeRexEpisodeVodUI
import com.bytedance.playerkit.player.event.ActionRelease
import com.bytedance.playerkit.player.event.ActionSetSpeed
import com.bytedance.playerkit.player.event.ActionSetSurface
import com.bytedance.playerkit.player.event.InfoBufferingEnd
import com.bytedance.playerkit.player.event.InfoBufferingStart
import com.bytedance.playerkit.player.event.InfoCacheUpdate
import com.bytedance.playerkit.player.event.InfoVideoRenderingStart
import com.bytedance.playerkit.player.event.StateChanged
import com.bytedance.playerkit.player.event.StateCompleted
import com.bytedance.playerkit.player.event.StateError
import com.bytedance.playerkit.player.event.StatePaused
import com.bytedance.playerkit.player.event.StatePrepared
import com.bytedance.playerkit.player.event.StatePreparing
import com.bytedance.playerkit.player.event.StateStarted
import com.bytedance.playerkit.player.playback.event.ActionStartPlayback
import com.bytedance.playerkit.player.playback.event.StateBindPlayer
import com.bytedance.playerkit.player.volcengine.VolcPlayer
import com.bytedance.playerkit.utils.event.Event
import com.ss.ttvideoengine.TTVideoEngine
import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player.isOpenPlayByDeepLink
import com.torbedor.read.welriria.ixdatra.feed.impl.sls.PvPlayerRecordData

/**
 * 播放状态追踪器。
 *
 * 集中管理与播放埋点相关的可观察状态，
 * 以及根据播放事件上报埋点的逻辑。
 *
 * @property scene      场景标识，用于区分首帧类型并随起播埋点上报
 * @property playerState 当前播放器控制状态
 * @property item       当前播放条目
 * @property option     剧集选项（深度链接场景使用）
 * @property onFirstFrameBlock 首帧完成后回调，参数为首帧耗时毫秒
 */
class PlaybackTracker(
    private val scene: String,
    val playerState: PlayerControls,
    private val item: LordeRexEpisodeVodUI,
    private val option: LordeRexOption?,
    private val onFirstFrameBlock: (firstFrameMs: Long) -> Unit
) {

    // ─── 可观察状态（Compose 精细订阅单元）──────────────────────────────────

    /** 各播放阶段的时间 / 状态快照。 */
    val state: PlaybackState = PlaybackState()

    // ─── 错误重试计数器（非 Compose 状态）────────────────

    /** 当前连续播放错误次数。 */
    var consecutiveErrorCount: Int = 0
        /**
         * Only this class changes it. StateError increments it, and StateStarted resets it to 0
         * only while totalErrorCount is below 4, so after the fourth error in total it keeps
         * rising.
         */
        private set

    /** 累计播放错误次数（不因成功播放而重置）。 */
    private var totalErrorCount: Int = 0

    // ─── 暴露给外部的计算属性 ─────────────────────────────────────────────

    /** 当前播放源的 mediaId。 */
    val mediaId: String
        get() = item.mediaSource.mediaId

    // ─── 内部辅助属性 ─────────────────────────────────────────────────────

    private val tTVideoEngine: TTVideoEngine?
        get() = (playerState.controller.player()?.playerAdapter() as? VolcPlayer)?.getTTVideoEngine()

    /**
     * 推断首帧类型字符串。
     * - "launch_first_frame"  : 本进程内尚未上报过首帧
     * - "slide_first_frame"   : 当前场景已上报过首帧
     * - "click_first_frame"   : 其他场景已上报过首帧，当前场景尚未上报
     */
    private val firstFrameType: String
        get() = when {
            // lastMediaId is set on every first-frame report, so it is empty only until the first
            // report made through any tracker.
            lastMediaId.isEmpty() -> "launch_first_frame"
            // Example: scene "A" has already reported and scene "B" reports for the first time.
            // lastMediaId is non-empty and mediaIdByScene["B"] is null, so the type is
            // click_first_frame. A later report in "B" gives slide_first_frame.
            mediaIdByScene[scene].isNullOrEmpty() -> "click_first_frame"
            else -> "slide_first_frame"
        }

    /**
     * 推断预加载类型（用于 sls 字段）。
     */
    private val preRenderType: String
        get() = when {
            // cachedBytes comes from InfoCacheUpdate and renderType from StateBindPlayer. With
            // 2048 bytes and "preRender" the result is cache_and_preRender. With 0 bytes the
            // render type is ignored.
            state.cachedBytes > 0 && state.renderType == "preRender" -> "cache_and_preRender"
            state.cachedBytes > 0 -> "cache_no_preRender"
            else -> "no_cache_no_preRender"
        }

    // ─── 公开方法 ─────────────────────────────────────────────────────────

    fun finish() {
        // Delegates entirely to saveRecord, which also resets the shared holder record.
        saveRecord()
    }

    private fun startPlayTimer() {
        // A missing player counts as not playing, so no span is opened.
        val isPlaying = playerState.controller.player()?.isPlaying ?: false
        if (isPlaying) {
            // Keeps the start of a span that is already open, so repeated StateStarted,
            // InfoBufferingEnd or StateBindPlayer events don't move it forward. Only
            // accumulatePlayDuration sets cost back to 0.
            if (PlayerRecordHolder.cost > 0) return
            PlayerRecordHolder.cost = SystemClock.uptimeMillis()
        }
    }

    /**
     * Builds a fresh map for each trace. Values are collected as nullable and then cast, and
     * fields are filled first from item and option and then from the engine when one is reachable.
     */
    private fun buildEventParams(): Map<String, Any> = hashMapOf<String, Any?>().apply {
        this["vid"] = mediaId
        this["play_id"] = item.uuid
        this["episodes_id"] = item.episode.id
        this["episodes_order"] = item.episode.name
        this["ttvideo_did"] = getDeviceId()
        this["h265_support"] = isH265HardwareEnabled()
        // Deep-link fields are added only for deep-link opens, with null position or link written
        // as "".
        if (option != null && option.isOpenPlayByDeepLink()) {
            this["position"] = option.openPlayByDeepLinkPosition ?: ""
            this["link"] = option.openPlayByDeepLinkUriValue ?: ""
        }
        this["has_token"] = !item.drmToken.isNullOrEmpty()
        tTVideoEngine?.let {
            // Replaces the mediaId-based "vid" with the engine's own video ID.
            this["vid"] = it.videoID
            this["width"] = it.videoWidth
            this["height"] = it.videoHeight
            this["codec"] = it.getLogValueString()
            this["duration"] = it.getVideoDuration()
            this["file_size"] = it.getLogValueLong()
            this["bitrate"] = it.getVideoBitrate()
        }
    } as Map<String, Any>

    /**
     * Setting lastReportTime to a non-zero value stops later first-frame reports from this
     * tracker. Example: playStartTime 1000 and now 1350 give a cost of 350 ms, which goes to both
     * the trace and onFirstFrameBlock.
     */
    private fun reportFirstFrame(firstFrameType: String) {
        state.lastReportTime = SystemClock.uptimeMillis()
        state.playDuration = state.lastReportTime - state.playStartTime

        PvFirstFrameCostTrace(
            buildEventParams(),
            type = firstFrameType,
            cost = state.playDuration,
            status = preRenderType,
        ).report()

        // The caller computed the type before this update, so this report's history affects only
        // later reports.
        lastMediaId = mediaId
        mediaIdByScene[scene] = mediaId

        onFirstFrameBlock(state.playDuration)
    }

    private fun accumulatePlayDuration() {
        // A cost of 0 means no span is open, so a pause followed by a release adds the span once.
        if (PlayerRecordHolder.cost == 0L) return

        // Example: a span started at 5000 and closed at 8000 reports 3000 ms and adds it to the
        // running duration.
        val current = SystemClock.uptimeMillis() - PlayerRecordHolder.cost
        PlayMediaTrace(buildEventParams(), cost = current).report()
        PvLOG.logWarn("PvComposePlayerTalreVex", "【累加前】总时长: ${PlayerRecordHolder.record.duration} ms, 本次增量: $current ms")
        PlayerRecordHolder.record.run { duration += current }
        PvLOG.logInfo("PvComposePlayerTalreVex", "【累加后】总时长: ${PlayerRecordHolder.record.duration} ms, startCount: ${PlayerRecordHolder.record.startCount}\nplayerRecord 对象内存地址: ${System.identityHashCode(PlayerRecordHolder.record)}")
        // Closes the span so the next startPlayTimer can open a new one.
        PlayerRecordHolder.cost = 0L
    }

    private fun saveRecord() {
        // Runs first so the currently open span is included in the totals being saved.
        accumulatePlayDuration()

        val lastRecord = PlayerRecordStore.getRecord()
        // A stored record from an earlier day is reported once and cleared before today's totals
        // overwrite it. A same-day record is merged into today's totals by saveRecord.
        if (lastRecord != null && lastRecord.timestamp != DateUtil.today()) {
            // A record from an earlier day is reported as a daily event with its start count and
            // duration, but only if it has a positive duration.
            lastRecord.run {
                if (duration > 0) {
                    PlayDailyDurationEvent(
                        count = startCount,
                        cost = duration
                    ).report()
                }
            }
            PlayerRecordStore.clearRecord()
        }

        // Stores a snapshot stamped with today's date, taken from the holder's current totals.
        PlayerRecordStore.saveRecord(
            PvPlayerRecordData(timestamp = DateUtil.today(), duration = PlayerRecordHolder.record.duration, startCount = PlayerRecordHolder.record.startCount)
        )
        // Resetting after saving keeps the same totals from being written again on the next
        // finish.
        PlayerRecordHolder.record.resetRecord()
    }

    // ─── 播放事件处理 ─────────────────────────────────────────────────────

    /**
     * 处理播放器事件，更新状态并按需上报埋点。
     */
    fun onPlayerEvent(event: Event) {
        if (event is ActionSetSpeed) {
            state.speed = event.speed
        } else if (event is ActionStartPlayback) {
            // Only the first ActionStartPlayback with a non-blank playUrl counts, so startCount
            // grows at most once per tracker.
            if (item.playUrl.isNotBlank() && state.playStartTime == 0L) {
                PlayStartTrace(buildEventParams()).report()
                // 记录起播时间，为本次首帧计时做准备
                state.playStartTime = SystemClock.uptimeMillis()
                PlayerRecordHolder.record.startCount++
            }
        } else if (event is ActionSetSurface) {
            val isPlaying = playerState.controller.player()?.isPlaying ?: false
            // A surface attached while already playing reports "playing_first_frame" instead of
            // the computed type. Whichever of this and InfoVideoRenderingStart arrives first wins,
            // because lastReportTime blocks the other.
            if (isPlaying && state.playStartTime > 0 && state.lastReportTime == 0L) {
                reportFirstFrame("playing_first_frame")
            }
        } else if (event is InfoVideoRenderingStart) {
            // 首帧渲染开始，记录首帧时间
            if (state.playStartTime > 0 && state.lastReportTime == 0L) {
                reportFirstFrame(firstFrameType = firstFrameType)
            }
        } else if (event is InfoCacheUpdate) {
            // 更新预加载缓存字节数，用于首帧埋点 sls 字段
            state.cachedBytes = event.cachedBytes
        } else if (event is StateBindPlayer) {
            // The bound player's render type and state are captured here for preRenderType and
            // observers.
            state.renderType = event.player.renderType()
            state.playerState = event.player.state
            // 绑定的播放器已在播放时直接开始计时
            val isPlaying = event.player.isPlaying ?: false
            if (isPlaying) {
                startPlayTimer()
            }
        } else if (event is StatePreparing) {
            state.prepareStartTime = SystemClock.uptimeMillis()
            // Setting -1 marks a fresh measurement, so the next StatePrepared is allowed to time
            // this prepare.
            state.prepareDuration = -1
            PvBufferTypeTrace(
                buildEventParams(),
                type = "prepare",
                stage = "prepare",
                reason = "prepare",
            ).report()
        } else if (event is StatePrepared) {
            // 本次播放源准备结束
            if (state.prepareDuration <= 0 && state.prepareStartTime > 0) {
                // Example: preparing at 2000 and prepared at 2150 give 150 ms. The duration then
                // becomes positive, which blocks a second report.
                state.prepareDuration = SystemClock.uptimeMillis() - state.prepareStartTime
                PvBufferCostTrace(
                    buildEventParams(),
                    cost = state.prepareDuration,
                    type = "prepare",
                    stage = "prepare",
                    reason = "prepare",
                ).report()
            }
        } else if (event is StateStarted) {
            startPlayTimer()
            PvLOG.logDebug("PvComposePlayerTalreVex", "【ErrorRetry】开始播放，总计错误次数 $totalErrorCount")
            // Successful starts clear the consecutive count only while fewer than 4 errors have
            // occurred in total.
            if (totalErrorCount < 4) {
                consecutiveErrorCount = 0
            }
        } else if (event is StatePaused) {
            accumulatePlayDuration()
        } else if (event is InfoBufferingStart) {
            // A stall closes the playing span. InfoBufferingEnd reopens it if the player is
            // playing.
            accumulatePlayDuration()
            state.bufferId = event.bufferId
            state.bufferingType = event.bufferingType
            state.bufferingStage = event.bufferingStage
            state.bufferingReason = event.bufferingReason
            state.bufferStartTime = SystemClock.uptimeMillis()
            state.bufferDuration = -1
            PvBufferTypeTrace(
                buildEventParams(),
                type = InfoBufferingStart.mapBufferingType(event.bufferingType),
                stage = InfoBufferingStart.mapBufferingStage(event.bufferingStage),
                reason = InfoBufferingStart.mapBufferingReason(event.bufferingReason),
            ).report()
        } else if (event is InfoBufferingEnd) {
            startPlayTimer()
            // The cost is reported only when the end matches the last started bufferId, and it
            // uses the type, stage and reason stored at the start. A mismatched end only restarts
            // the timer.
            if (event.bufferId == state.bufferId) {
                state.bufferDuration = SystemClock.uptimeMillis() - state.bufferStartTime
                PvBufferCostTrace(
                    buildEventParams(),
                    cost = state.bufferDuration,
                    type = InfoBufferingStart.mapBufferingType(state.bufferingType),
                    stage = InfoBufferingStart.mapBufferingStage(state.bufferingStage),
                    reason = InfoBufferingStart.mapBufferingReason(state.bufferingReason),
                ).report()
            }
        } else if (event is StateCompleted) {
            PvCompletedTrace(buildEventParams()).report()
            accumulatePlayDuration()
        } else if (event is StateError) {
            // Both counters are pre-incremented inside the log string, so the trace's count is the
            // new value: on the third consecutive error it is 3.
            PvLOG.logError("PvComposePlayerTalreVex", "【ErrorRetry】播放报错，连续错误次数 ${++consecutiveErrorCount}，累计错误次数 ${++totalErrorCount}")
            PlayErrorTrace(
                buildEventParams(),
                code = event.e?.code ?: -1,
                msg = event.e?.message ?: "",
                count = consecutiveErrorCount,
            ).report()
            // An error ends the playing span so its time is still counted.
            accumulatePlayDuration()
        } else if (event is StateChanged) {
            // Mirrors every state transition into the observable playerState.
            state.playerState = event.toState
        } else if (event is ActionRelease) {
            // Release closes any open span before the player goes away.
            accumulatePlayDuration()
        }
    }

    // ─── 伴生对象：缓存 lastMediaId（跨 Tracker 实例复用）────────────────

    companion object {
        /**
         * 场景到该场景最近一次上报首帧的 VID 的映射，用于区分 slide_first_frame 和 click_first_frame。
         */
        val mediaIdByScene: HashMap<String, String> = hashMapOf()

        /**
         * 全局最近一次播放的 mediaId，用于判断 launch_first_frame。
         *
         * 在每次上报首帧后更新。
         */
        private var lastMediaId: String = ""
    }
}

/**
 * 播放状态容器。
 *
 * 每个字段均使用 Compose 快照状态包裹，
 * 任何字段变化时只触发读取该字段的 Composable 重组（精细订阅）。
 */
class PlaybackState {
    /** 起播时间（毫秒），0 表示尚未起播。 */
    var playStartTime by mutableLongStateOf(0L)

    /** 预加载已缓存的字节数。 */
    var cachedBytes by mutableLongStateOf(0L)

    /** 首帧上报时间（毫秒），0 表示尚未上报。 */
    var lastReportTime by mutableLongStateOf(0L)

    /** 首帧耗时（毫秒），-1 表示尚未测量。 */
    var playDuration by mutableLongStateOf(-1L)

    // ── 缓冲状态 ──
    var bufferId by mutableIntStateOf(-1)
    /**
     * These hold raw buffering codes, -1 until the first InfoBufferingStart. They are mapped to
     * names through InfoBufferingStart's map functions when reported.
     */
    var bufferingType by mutableIntStateOf(-1)
    var bufferingStage by mutableIntStateOf(-1)
    var bufferingReason by mutableIntStateOf(-1)

    /** 缓冲开始时间（毫秒）。 */
    var bufferStartTime by mutableLongStateOf(-1L)

    /** 缓冲耗时（毫秒），-1 表示尚未测量。 */
    var bufferDuration by mutableLongStateOf(-1L)

    // ── 播放源获取 ──
    /** 播放源获取开始时间（毫秒）。 */
    var prepareStartTime by mutableLongStateOf(-1L)

    /** 播放源获取耗时（毫秒），-1 表示尚未测量。 */
    var prepareDuration by mutableLongStateOf(-1L)

    // ── 渲染类型，来自绑定的播放器 ──
    var renderType by mutableStateOf("")

    // ── 播放器当前状态 ──
    var playerState by mutableIntStateOf(0)

    // ── 当前播放速度 ──
    var speed by mutableFloatStateOf(1.0f)
}
