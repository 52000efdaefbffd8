package app.route.dispatch

import android.content.Intent
import android.os.Bundle
import com.torbedor.read.welriria.router.api.PvRouter
import deeplink.DeepLinkRoute
import deeplink.RouteFilter

/**
 * In-app links such as popoVibe://main/feed_module/page_play_video?short_series_id=1 open the
 * router page "/main/feed_module/page_play_video"; the query parameters become its extras.
 */
object RoutePageHandler : RouteFilter {

    override fun matches(route: DeepLinkRoute): Boolean = route.scheme == "popoVibe"

    override fun handle(route: DeepLinkRoute): Boolean = open("/${route.host}${route.uri.path ?: ""}", route.data)

    /**
     * An activity route starts in a new task; any other path is handed to the router as a
     * fragment page, whose container closes itself when the path is unknown.
     */
    fun open(path: String, extras: Bundle?): Boolean {
        val app = PvRouter.getApplication() ?: return false
        val activity = PvRouter.getInstance().map[path]
        if (activity == null) {
            PvRouter.getInstance().startFragment(app, path, extras)
            return true
        }
        val intent = Intent(app, activity)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            .putExtra("intent_from", "intent_from_in_app")
        extras?.let { intent.putExtras(it) }
        app.startActivity(intent)
        return true
    }
}
