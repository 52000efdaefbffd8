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

    override fun matches(route: DeepLinkRoute): Boolean = route.scheme.equals("popoVibe", ignoreCase = true)

    override fun handle(route: DeepLinkRoute): Boolean = open("/${route.host}${route.uri.path ?: ""}", route.data)

    /**
     * An activity page starts in a new task, a fragment page in the router's fragment container;
     * a path the router does not know is left unhandled.
     */
    fun open(path: String, extras: Bundle?): Boolean {
        val app = PvRouter.getApplication() ?: return false
        val postcard = PvRouter.getInstance().build(path)
        when (postcard.type) {
            1 -> {
                val intent = Intent().setClassName(app, postcard.className)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra("intent_from", "intent_from_in_app")
                extras?.let { intent.putExtras(it) }
                app.startActivity(intent)
            }
            2 -> PvRouter.getInstance().startFragment(app, path, extras)
            else -> return false
        }
        return true
    }
}
