package crash

import com.torbedor.read.welriria.PvLOG

/**
 * Records notable conditions for crash analysis in the app log.
 */
class CrashLogger private constructor() {

    fun log(message: String, tag: String) {
        PvLOG.logError(tag, message)
    }

    companion object {
        private val instance = CrashLogger()

        fun getInstance(): CrashLogger? = instance
    }
}
