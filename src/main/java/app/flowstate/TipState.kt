/*
 * Compose state for a timed tip; each field is snapshot state, so composables that read it
 * recompose when it changes.
 */
package app.flowstate

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

class TipState {
    var message by mutableStateOf("")
    var durationMillis by mutableLongStateOf(2000L)
    var visible by mutableStateOf(false)

    fun hide() {
        visible = false
    }

    fun show(msg: String, timeMillis: Long = 2000L) {
        message = msg
        // Clamped to at least 100 ms: show("x", 0) stores 100.
        durationMillis = timeMillis.coerceAtLeast(100L)
        visible = true
    }

    companion object
}
