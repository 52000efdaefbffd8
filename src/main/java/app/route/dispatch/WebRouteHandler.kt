package app.route.dispatch

import deeplink.DeepLinkRoute
import deeplink.RouteFilter
import renvilin.WebProviderFinder

/**
 * http(s) links open in the in-app web page (the welfare address in its double-tab container);
 * the page reads hideNav from the url, a title parameter names it.
 */
object WebRouteHandler : RouteFilter {

    override fun matches(route: DeepLinkRoute): Boolean = route.scheme == "http" || route.scheme == "https"

    override fun handle(route: DeepLinkRoute): Boolean {
        WebProviderFinder.requireWebProvider().startToH5(route.link, route.data?.getString("title"), true, null, null, null)
        return true
    }
}
