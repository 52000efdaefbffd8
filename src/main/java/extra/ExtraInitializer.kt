package extra

import android.app.Application
import com.torbedor.read.welriria.app.shortvideo.init.BaseInitializer
import com.torbedor.read.welriria.router.api.PvRouter

/**
 * Post-launch work: runs the apm module's initializer, found through its router provider.
 */
object ExtraInitializer : BaseInitializer() {

    override fun onInit(app: Application, applicationOnCreateTime: Long) {
        (PvRouter.getInstance().getProvider("/main/apm/monitor/") as? BaseInitializer)?.runOnce(app)
    }
}
