/*
 * Tracks a pending switch into immersive mode using Compose state, so readers recompose on change.
 * Scheduling only records a due uptime; a caller must compare it with the clock and call
 * enterImmerse itself.
 */
package app.flowstate

import android.os.SystemClock
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.torbedor.read.welriria.PvLOG

class ImmerseState {
    private var immerse by mutableStateOf(false)
    /**
     * Uptime at which entry is due; Long.MAX_VALUE means none is pending. At uptime 1000 with the
     * default delay it becomes 6000.
     */
    var enterTime by mutableLongStateOf(Long.MAX_VALUE)
        private set

    fun scheduleEnterImmerse(delayMs: Long = 5_000) {
        immerse = false
        enterTime = SystemClock.uptimeMillis() + delayMs
        PvLOG.logDebug(TAG, "delayEnterImmerse $enterTime")
    }

    fun cancelEnterImmerse() {
        immerse = false
        enterTime = Long.MAX_VALUE
        PvLOG.logDebug(TAG, "disableEnterImmerse $enterTime")
    }

    fun enterImmerse() {
        immerse = true
        enterTime = Long.MAX_VALUE
    }

    val isImmerse: Boolean
        get() = immerse

    companion object {
        private const val TAG = "PvImmerseState"
    }
}
