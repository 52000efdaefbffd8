package app.image3

import com.torbedor.read.welriria.PvLOG

/**
 * Told of each failed remote image load, with its type, model and error, and of each failure
 * kind found for it.
 */
class PvStatsCallbackProvider {
    fun report(failureLog: String = "") {
        PvLOG.logDebug("image_load", "image load failure stats $failureLog")
    }

    companion object {
        val instance = PvStatsCallbackProvider()
    }
}
