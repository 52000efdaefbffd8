/*
 * Holds one replaceable handler per player event, registered through the PlayerEventRegistry DSL
 * and exposed through public getters to the code that dispatches events. Every handler starts as
 * an empty lambda, so callers can invoke it without a null check. Each register method overwrites
 * its field, so only the most recent handler for an event is kept. The private setters mean only
 * these methods can change a handler.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.component

import com.bytedance.playerkit.player.event.InfoBufferingEnd
import com.bytedance.playerkit.player.event.InfoBufferingStart
import com.bytedance.playerkit.player.event.InfoProgressUpdate
import com.bytedance.playerkit.player.event.InfoSubtitleChanged
import com.bytedance.playerkit.player.event.InfoSubtitleInfoReady
import com.bytedance.playerkit.player.event.InfoSubtitleTextUpdate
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
import app.player.compose.PlayerEventRegistry

/**
 * 播放器事件回调集合 / Player event callback holder.
 *
 * 使用说明
 * - 通过 DSL 方式注册回调，例如 `onStarted { ... }`、`onError { ... }`。
 * - 未注册的事件默认使用空实现，避免 `null` 判空。
 */
internal class PlayerEventCallbacks : PlayerEventRegistry {
    /**
     * Callers can read and invoke the handler, but only the override methods below can replace it.
     */
    var onStateStarted: (StateStarted) -> Unit = {}
        private set

    var onStateCompleted: (StateCompleted) -> Unit = {}
        private set

    var onStateChanged: (StateChanged) -> Unit = {}
        private set

    /**
     * The error handler takes an Int alongside the StateError, and the default ignores both.
     */
    var onStateError: (StateError, Int) -> Unit = { _, _ -> }
        private set

    var onBufferingStart: (InfoBufferingStart) -> Unit = {}
        private set

    var onBufferingEnd: (InfoBufferingEnd) -> Unit = {}
        private set

    /**
     * Filled by onProgressUpdate rather than by a method of its own name, so dispatch code must
     * read this field for progress updates.
     */
    var onPlaybackSpeedApplied: (InfoProgressUpdate) -> Unit = {}
        private set

    var onVideoRenderingStart: (InfoVideoRenderingStart) -> Unit = {}
        private set

    var onBindPlayer: (StateBindPlayer) -> Unit = {}
        private set

    /**
     * Unlike the other handlers, this one takes no event argument; it is set through onDetached.
     */
    var onPlayerDetached: () -> Unit = {}
        private set

    /**
     * Receives a Long and is filled by onSeekPosition.
     */
    var onOpenURL: (Long) -> Unit = {}
        private set

    /**
     * Typed to the base Event class and filled by onAnyEvent, so it accepts any event type.
     */
    var onPrepared: (Event) -> Unit = {}
        private set

    var onTrackInfoReady: (InfoTrackInfoReady) -> Unit = {}
        private set

    var onTrackWillChange: (InfoTrackWillChange) -> Unit = {}
        private set

    var onTrackChanged: (InfoTrackChanged) -> Unit = {}
        private set

    var onSubtitleInfoReady: (InfoSubtitleInfoReady) -> Unit = {}
        private set

    var onSubtitleWillChange: (InfoSubtitleWillChange) -> Unit = {}
        private set

    var onSubtitleChanged: (InfoSubtitleChanged) -> Unit = {}
        private set

    var onSubtitleTextUpdate: (InfoSubtitleTextUpdate) -> Unit = {}
        private set

    /**
     * Registering again replaces the earlier handler instead of adding to it, so a second
     * onStarted call drops the first lambda.
     */
    override fun onStarted(handler: (StateStarted) -> Unit) {
        onStateStarted = handler
    }

    override fun onStateCompleted(handler: (StateCompleted) -> Unit) {
        onStateCompleted = handler
    }

    override fun onStateChanged(handler: (StateChanged) -> Unit) {
        onStateChanged = handler
    }

    /**
     * Stored in onStateError, so the registration name differs from the field that holds the
     * handler.
     */
    override fun onError(handler: (StateError, Int) -> Unit) {
        onStateError = handler
    }

    override fun onBufferingStart(handler: (InfoBufferingStart) -> Unit) {
        onBufferingStart = handler
    }

    override fun onBufferingEnd(handler: (InfoBufferingEnd) -> Unit) {
        onBufferingEnd = handler
    }

    override fun onProgressUpdate(handler: (InfoProgressUpdate) -> Unit) {
        onPlaybackSpeedApplied = handler
    }

    override fun onVideoRenderingStart(handler: (InfoVideoRenderingStart) -> Unit) {
        onVideoRenderingStart = handler
    }

    override fun onBindPlayer(handler: (StateBindPlayer) -> Unit) {
        onBindPlayer = handler
    }

    override fun onDetached(handler: () -> Unit) {
        onPlayerDetached = handler
    }

    override fun onSeekPosition(handler: (Long) -> Unit) {
        onOpenURL = handler
    }

    override fun onAnyEvent(handler: (Event) -> Unit) {
        onPrepared = handler
    }

    /**
     * The track and subtitle registrations follow the same rule of one field per event,
     * overwritten on each call.
     */
    override fun onTrackInfoReady(handler: (InfoTrackInfoReady) -> Unit) {
        onTrackInfoReady = handler
    }

    override fun onTrackWillChange(handler: (InfoTrackWillChange) -> Unit) {
        onTrackWillChange = handler
    }

    override fun onTrackChanged(handler: (InfoTrackChanged) -> Unit) {
        onTrackChanged = handler
    }

    override fun onSubtitleInfoReady(handler: (InfoSubtitleInfoReady) -> Unit) {
        onSubtitleInfoReady = handler
    }

    override fun onSubtitleWillChange(handler: (InfoSubtitleWillChange) -> Unit) {
        onSubtitleWillChange = handler
    }

    override fun onSubtitleChanged(handler: (InfoSubtitleChanged) -> Unit) {
        onSubtitleChanged = handler
    }
}
