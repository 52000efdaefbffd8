package time

/**
 * Time texts for countdowns.
 */
object TimeFormatter {

    /**
     * Milliseconds left as "HH:MM:SS"; hours are not capped.
     */
    fun formatCountdown(timeMs: Long): String {
        val totalSeconds = timeMs / 1000
        return String.format("%02d:%02d:%02d", totalSeconds / 3600, totalSeconds % 3600 / 60, totalSeconds % 60)
    }
}
