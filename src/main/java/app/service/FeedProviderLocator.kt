/*
 * Resolves the feed provider by route path. getFeedProviderRequired casts the lookup result and
 * throws on null, getFeedProviderOrNull catches that and returns null, and FeedProviderLocator
 * forwards to it for object-style callers.
 */
package app.service

import com.torbedor.read.welriria.router.api.insOrNull

fun getFeedProviderOrNull(): FeedProvider? {
    return runCatching { getFeedProviderRequired() }.getOrNull()
}

fun getFeedProviderRequired(): FeedProvider {
    return insOrNull(FeedProvider::class, "/main/feed_module/PvFeedProvider") as FeedProvider
}

object FeedProviderLocator {
    fun getFeedProviderOrNull(): FeedProvider? = app.service.getFeedProviderOrNull()
}
