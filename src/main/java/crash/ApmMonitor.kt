package crash

import android.app.Application
import app.crash.CrashReporter
import com.torbedor.read.welriria.router.api.PvIProvider

/**
 * Router provider of the apm module ("/main/apm/monitor/"): starts crash and performance monitoring.
 */
class ApmMonitor : PvIProvider {

    fun start(app: Application) {
        CrashReporter.initLifecycle(app)
        CrashReporter.init2(app)
    }
}
