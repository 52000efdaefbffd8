/*
 * Picks the playback engine from a string: only the exact, case-sensitive value "exo" yields
 * ExoPlayerImpl, and null or any other value falls back to MediaPlayerImpl.
 */
package app.player

import ad.overlay.PlayerLogger
import android.content.Context
import exo.ExoPlayerImpl
import video.player.MediaPlayerImpl

object PlayerFactory {
    @JvmStatic
    fun createPlayer(context: Context, playerType: String?): PlayerInterface {
        return if (playerType == "exo") {
            PlayerLogger.log("PlayerFactory", "Create player (ExoPlayerImpl)")
            ExoPlayerImpl(context)
        } else {
            PlayerLogger.log("PlayerFactory", "Create player (MediaPlayerImpl)")
            MediaPlayerImpl(context)
        }
    }
}
