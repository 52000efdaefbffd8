package app.identity2

import com.bytedance.playerkit.player.source.MediaSource

/** An item the player can play: it has an id and a media source. */
interface PlayableVideo : Identifiable {
    val mediaSource: MediaSource
}
