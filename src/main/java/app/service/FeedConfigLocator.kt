/*
 * Resolves the feed config service by route path. The Required form throws when the lookup gives
 * null or another type, and the OrNull form turns that failure into null.
 */
package app.service

import com.torbedor.read.welriria.router.api.insOrNull

fun getFeedConfigOrNull(): FeedConfigProvider? {
    return runCatching { getFeedConfigRequired() }.getOrNull()
}

fun getFeedConfigRequired(): FeedConfigProvider {
    return insOrNull(FeedConfigProvider::class, "/main/feed_module/PvFeedCfgProvider") as FeedConfigProvider
}
