package extra

import android.app.Application
import com.torbedor.read.welriria.app.shortvideo.init.BaseInitializer
import com.torbedor.read.welriria.router.api.PvRouter
import crash.ApmMonitor

/**
 * Post-launch work: starts the apm module's monitoring through its router provider.
 */
object ExtraInitializer : BaseInitializer() {

    override fun onInit(app: Application, applicationOnCreateTime: Long) {
        (PvRouter.getInstance().getProvider("/main/apm/monitor/") as? ApmMonitor)?.start(app)
    }
}
