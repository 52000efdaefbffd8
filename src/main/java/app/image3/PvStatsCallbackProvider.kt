package app.image3

import com.torbedor.read.welriria.PvLOG

/**
 * Told of each failed remote image load and of each failure kind found for it.
 */
class PvStatsCallbackProvider {
    fun report() {
        PvLOG.logDebug("image_load", "image load failure stats")
    }

    companion object {
        val instance = PvStatsCallbackProvider()
    }
}
