package app

import android.os.SystemClock

/**
 * A click within 500 ms of the last accepted one counts as a fast repeat.
 */
object ClickUtil {
    private const val INTERVAL_MS = 500L
    private var lastClickTime = 0L

    fun isFastClick(): Boolean {
        val now = SystemClock.elapsedRealtime()
        if (lastClickTime != 0L && now - lastClickTime < INTERVAL_MS) return true
        lastClickTime = now
        return false
    }
}
