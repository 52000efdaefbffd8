/*
 * Carries one player control command as a data class. The action is the pause or resume string,
 * alongside a reason and a three-state autoPlayWhenResume flag set through the Factory helpers.
 */
package player.control

/**
 * 播放器控制动作：action 为 pause/resume，附带 reason 与可选的 autoPlayWhenResume。
 */
data class PvPlayerControlAction(
    val action: String,
    val reason: String = "",
    val autoPlayWhenResume: Boolean? = null
) {
    /**
     * 控制动作的构造入口。
     */
    companion object Factory {
        /**
         * Receivers compare action against these constants. The constructor accepts any string, so
         * only the factory methods guarantee one of the two.
         */
        const val ACTION_PAUSE = "pause"
        const val ACTION_RESUME = "resume"

        /**
         * Plain pause and resume leave autoPlayWhenResume null, a third state distinct from both
         * true and false.
         */
        fun pause(reason: String): PvPlayerControlAction {
            return PvPlayerControlAction(
                action = ACTION_PAUSE,
                reason = reason
            )
        }

        /**
         * For example, pauseNoAutoResume("dialog") gives action pause, reason dialog and flag
         * false.
         */
        fun pauseNoAutoResume(reason: String): PvPlayerControlAction {
            return PvPlayerControlAction(
                action = ACTION_PAUSE,
                reason = reason,
                autoPlayWhenResume = false
            )
        }

        fun resume(reason: String): PvPlayerControlAction {
            return PvPlayerControlAction(
                action = ACTION_RESUME,
                reason = reason
            )
        }

        /**
         * This is the only factory that sets the flag to true, and it pairs true with resume.
         */
        fun resumeAutoPlay(reason: String): PvPlayerControlAction {
            return PvPlayerControlAction(
                action = ACTION_RESUME,
                reason = reason,
                autoPlayWhenResume = true
            )
        }
    }
}
