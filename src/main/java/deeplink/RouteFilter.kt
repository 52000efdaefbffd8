package deeplink

/**
 * Both checks are answered independently; nothing makes rejects the negation of accepts.
 */
interface RouteFilter {

    fun accepts(route: DeepLinkRoute): Boolean

    fun rejects(route: DeepLinkRoute): Boolean
}
