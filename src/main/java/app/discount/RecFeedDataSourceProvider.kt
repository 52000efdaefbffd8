/*
 * Hands out a new PvRecFeedDataSource on each call; nothing is cached or shared.
 */
package app.discount

import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.recfeed.PvRecFeedDataSource

class RecFeedDataSourceProvider {
    fun createDataSource(): PvRecFeedDataSource = PvRecFeedDataSource()
}
