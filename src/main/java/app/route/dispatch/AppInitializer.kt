package app.route.dispatch

import android.app.Application
import com.torbedor.read.welriria.app.shortvideo.init.BaseInitializer
import com.torbedor.read.welriria.dispatcher.PvRouteDispatcher

/**
 * Registers the link handlers of PvRouteDispatcher: open_video links first, then router pages.
 */
class AppInitializer : BaseInitializer() {

    override fun onInit(app: Application, applicationOnCreateTime: Long) {
        PvRouteDispatcher.addInterceptor(VideoRouteHandler)
        PvRouteDispatcher.addInterceptor(RoutePageHandler)
    }
}
