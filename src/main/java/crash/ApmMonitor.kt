package crash

import android.app.Application
import app.crash.CrashReporter
import com.torbedor.read.welriria.app.shortvideo.init.BaseInitializer
import com.torbedor.read.welriria.router.api.PvIProvider

/**
 * Router provider of the apm module ("/main/apm/monitor/"): its one-time init starts crash and
 * performance monitoring.
 */
class ApmMonitor : BaseInitializer(), PvIProvider {

    override fun onInit(app: Application, applicationOnCreateTime: Long) {
        CrashReporter.initLifecycle(app)
        CrashReporter.init(app)
    }
}
