/*
 * Declares a registry of player-event callbacks. Each on method takes a block to run for one event
 * type from the player kit, typed by that event's class, so a handler receives the concrete event
 * without casting.
 */
package app.player.compose

import com.bytedance.playerkit.player.event.InfoBufferingEnd
import com.bytedance.playerkit.player.event.InfoBufferingStart
import com.bytedance.playerkit.player.event.InfoProgressUpdate
import com.bytedance.playerkit.player.event.InfoSubtitleChanged
import com.bytedance.playerkit.player.event.InfoSubtitleInfoReady
import com.bytedance.playerkit.player.event.InfoSubtitleWillChange
import com.bytedance.playerkit.player.event.InfoTrackChanged
import com.bytedance.playerkit.player.event.InfoTrackInfoReady
import com.bytedance.playerkit.player.event.InfoTrackWillChange
import com.bytedance.playerkit.player.event.InfoVideoRenderingStart
import com.bytedance.playerkit.player.event.StateChanged
import com.bytedance.playerkit.player.event.StateCompleted
import com.bytedance.playerkit.player.event.StateError
import com.bytedance.playerkit.player.event.StateStarted
import com.bytedance.playerkit.player.playback.event.StateBindPlayer
import com.bytedance.playerkit.utils.event.Event

interface PlayerEventRegistry {
    fun onStarted(block: (StateStarted) -> Unit)
    fun onBufferingStart(block: (InfoBufferingStart) -> Unit)
    fun onProgressUpdate(block: (InfoProgressUpdate) -> Unit)
    fun onBufferingEnd(block: (InfoBufferingEnd) -> Unit)
    /**
     * Unlike most registrations, this block receives a bare Long instead of an event object.
     */
    fun onSeekPosition(block: (Long) -> Unit)
    /**
     * This block takes no argument, so it carries no event data.
     */
    fun onDetached(block: () -> Unit)
    fun onBindPlayer(block: (StateBindPlayer) -> Unit)
    fun onTrackChanged(block: (InfoTrackChanged) -> Unit)
    fun onTrackWillChange(block: (InfoTrackWillChange) -> Unit)
    fun onTrackInfoReady(block: (InfoTrackInfoReady) -> Unit)
    fun onSubtitleChanged(block: (InfoSubtitleChanged) -> Unit)
    fun onSubtitleWillChange(block: (InfoSubtitleWillChange) -> Unit)
    fun onSubtitleInfoReady(block: (InfoSubtitleInfoReady) -> Unit)
    /**
     * Besides the StateError, the block receives an extra Int.
     */
    fun onError(block: (StateError, Int) -> Unit)
    fun onStateChanged(block: (StateChanged) -> Unit)
    fun onStateCompleted(block: (StateCompleted) -> Unit)
    fun onVideoRenderingStart(block: (InfoVideoRenderingStart) -> Unit)
    /**
     * Typed as the base Event, so the block is not narrowed to a single event class.
     */
    fun onAnyEvent(block: (Event) -> Unit)
}
