package app.image3

import com.torbedor.read.welriria.PvLOG

/**
 * Told once per request listener when a remote image fails to load, with the failure's type,
 * model and error.
 */
class ImageFailureMonitor {
    fun report(failureLog: String) {
        PvLOG.logWarn("image_load", "remote image load failed\r\n$failureLog")
    }

    companion object {
        val instance = ImageFailureMonitor()
    }
}
