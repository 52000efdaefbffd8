/*
 * Holds a progress slider's touch, seeking and progress values as Compose state, so the slider
 * recomposes when they change.
 */
package app.player.compose

import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf

class ProgressSliderState {
    var touching by mutableStateOf(false)
    var isSeeking by mutableStateOf(false)
    /**
     * A plain field, not state, so replacing it triggers no recomposition.
     */
    var seekListener: ((Float) -> Unit)? = null
    var progress by mutableFloatStateOf(0f)
}
