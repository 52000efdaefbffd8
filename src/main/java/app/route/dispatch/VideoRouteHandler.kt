/*
 * Matching compares scheme and host by exact string equality and ignores path and query; handling
 * opens the play-video router page through RoutePageHandler.open and returns its result;
 * buildOpenVideoDeepLink produces links this matcher accepts.
 */
package app.route.dispatch

import android.net.Uri
import deeplink.DeepLinkRoute
import deeplink.RouteFilter

/**
 * native://open_video?short_series_id=... links open the player page with the link's parameters.
 */
object VideoRouteHandler : RouteFilter {

    fun buildOpenVideoDeepLink(videoId: String): String =
        Uri.Builder().scheme("native").authority("open_video")
            .appendQueryParameter("short_series_id", videoId).build().toString()

    fun isOpenVideoUri(uri: Uri): Boolean = uri.scheme == "native" && uri.host == "open_video"

    override fun matches(route: DeepLinkRoute): Boolean = isOpenVideoUri(route.uri)

    override fun handle(route: DeepLinkRoute): Boolean =
        RoutePageHandler.open("/main/feed_module/page_play_video", route.data)
}
