package app.trace

import trace.ErrorReporter

/**
 * [task] task_rd_tech_jsb_play_audio_fail
 */
data class PvPlayAudioFailTrace(private val reason: String, private val type: String?) : ErrorReporter(
    "task_rd_tech_jsb_play_audio_fail"
)
