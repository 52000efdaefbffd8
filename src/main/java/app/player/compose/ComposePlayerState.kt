/*
 * Holds the playback UI values behind PlayerControls as Compose snapshot state, so a composable
 * that reads a getter recomposes when the matching setter runs. Callers push position, duration,
 * buffering, playing, full-screen and visibility values in through the setters, and the UI reads
 * them back through the properties. Playback itself is driven through the shared
 * PlaybackController. Each setter just overwrites its value, with no range checks or clamping.
 */
package app.player.compose

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Offset

import com.bytedance.playerkit.player.playback.PlaybackController
import com.bytedance.playerkit.player.playback.VideoView

/**
 * When no controller is passed in, each instance gets its own fresh PlaybackController.
 */
class ComposePlayerState(
    private val videoViewFactory: () -> VideoView,
    private val playbackController: PlaybackController = PlaybackController()
) : PlayerControls {
    private var currentPositionState by mutableLongStateOf(0L)
    private var durationState by mutableLongStateOf(0L)
    /**
     * Unlike the other fields, this one is a plain var. Changing the buffered position does not
     * trigger recomposition, so readers only see a new value when something else recomposes.
     */
    private var bufferedPositionValue = 0L
    private var bufferedPercentageState by mutableIntStateOf(0)
    private var playingState by mutableStateOf(false)
    private var fullScreenState by mutableStateOf(false)
    private var pointerOffset by mutableStateOf(Offset.Unspecified)
    private var visibleState by mutableStateOf(true)
    /**
     * The factory runs once, when the state is built. No setter assigns this field, so the view is
     * never replaced afterwards.
     */
    private var videoViewState by mutableStateOf(videoViewFactory())
    private var bufferingState by mutableStateOf(false)

    override fun setDuration(value: Long) {
        durationState = value
    }

    override fun setBufferedPosition(value: Long) {
        bufferedPositionValue = value
    }

    override fun isPlaying(): Boolean = playingState

    override fun setBufferedPercentage(value: Int) {
        bufferedPercentageState = value
    }

    override fun setVisible(value: Boolean) {
        visibleState = value
    }

    override fun setCurrentPosition(value: Long) {
        currentPositionState = value
    }

    override fun setPlaying(value: Boolean) {
        playingState = value
    }

    override val bufferedPercentage: Int
        get() = bufferedPercentageState

    override val controller: PlaybackController
        get() = playbackController

    override val currentPosition: Long
        get() = currentPositionState

    override val duration: Long
        get() = durationState

    override val videoView: VideoView
        get() = videoViewState

    override fun isVisible(): Boolean = visibleState

    override fun isFullScreen(): Boolean = fullScreenState

    override fun setFullScreen(value: Boolean) {
        fullScreenState = value
    }

    override val bufferedPosition: Long
        get() = bufferedPositionValue

    override val isBuffering: Boolean
        get() = bufferingState

    override fun setBuffering(state: Boolean) {
        bufferingState = state
    }
}
