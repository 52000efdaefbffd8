package app.image3

import com.torbedor.read.welriria.PvLOG

/**
 * Told once per request listener when a remote image fails to load.
 */
class ImageFailureMonitor {
    fun report() {
        PvLOG.logWarn("image_load", "remote image load failed")
    }

    companion object {
        val instance = ImageFailureMonitor()
    }
}
