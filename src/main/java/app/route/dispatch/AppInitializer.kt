package app.route.dispatch

import android.app.Application
import app.AppLaunchInfo
import com.torbedor.read.welriria.app.shortvideo.EvaApplication
import com.torbedor.read.welriria.app.shortvideo.init.BaseInitializer
import com.torbedor.read.welriria.dispatcher.PvRouteDispatcher

/**
 * Records the application and its create time in AppLaunchInfo, then registers the link handlers
 * of PvRouteDispatcher: open_video links first, then router pages.
 */
class AppInitializer : BaseInitializer() {

    override fun onInit(app: Application, applicationOnCreateTime: Long) {
        AppLaunchInfo.init(app, EvaApplication.createStartTime)
        PvRouteDispatcher.addInterceptor(VideoRouteHandler)
        PvRouteDispatcher.addInterceptor(RoutePageHandler)
    }
}
