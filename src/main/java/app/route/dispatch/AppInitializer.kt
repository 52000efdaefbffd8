package app.route.dispatch

import android.app.Application
import app.AppLaunchInfo
import app.TempDirUtil
import com.torbedor.read.welriria.app.shortvideo.EvaApplication
import com.torbedor.read.welriria.app.shortvideo.init.BaseInitializer
import com.torbedor.read.welriria.dispatcher.PvRouteDispatcher
import java.io.File

/**
 * Records the application and its create time in AppLaunchInfo, makes the app's temp dir (named by
 * its package, under the storage root), then registers the link handlers
 * of PvRouteDispatcher: open_video links first, then router pages, then web pages.
 */
class AppInitializer : BaseInitializer() {

    override fun onInit(app: Application, applicationOnCreateTime: Long) {
        AppLaunchInfo.init(app, EvaApplication.createStartTime)
        TempDirUtil.packageDirName = app.packageName
        File(TempDirUtil.getTempDir()).mkdirs()
        PvRouteDispatcher.addInterceptor(VideoRouteHandler)
        PvRouteDispatcher.addInterceptor(RoutePageHandler)
        PvRouteDispatcher.addInterceptor(WebRouteHandler)
    }
}
