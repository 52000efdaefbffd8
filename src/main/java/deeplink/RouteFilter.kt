/*
 * Pairs a match test with a handler for a DeepLinkRoute.
 */
package deeplink

interface RouteFilter {

    fun matches(route: DeepLinkRoute): Boolean

    fun handle(route: DeepLinkRoute): Boolean
}
