package app.libbase

import com.torbedor.read.welriria.PvLOG

/**
 * Writes a log line from outside code to PvLOG at the given level.
 */
object LogSink {
    @JvmStatic
    fun log(tag: String, msg: String, level: PvLOG.PvLEVEL) {
        when (level) {
            PvLOG.PvLEVEL.VERBOSE -> PvLOG.logVerbose(tag, msg)
            PvLOG.PvLEVEL.DEBUG -> PvLOG.logDebug(tag, msg)
            PvLOG.PvLEVEL.INFO -> PvLOG.logInfo(tag, msg)
            PvLOG.PvLEVEL.WARN -> PvLOG.logWarn(tag, msg)
            PvLOG.PvLEVEL.ERROR -> PvLOG.logError(tag, msg)
        }
    }
}
