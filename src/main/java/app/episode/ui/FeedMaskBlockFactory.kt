/*
 * Supplies the feed variant of the adapter's blocks: a play/pause gesture listener, then the feed
 * mask block, added to the holder in that order.
 */
package app.episode.ui

import app.callback2.CallbackHolder
import app.player.ui.PlayPauseGestureListener
import app.track.TrackInfo
import com.torbedor.read.welriria.ixdatra.feed.impl.player.block2.PvLordeRexFeedMaskBlock
import com.torbedor.read.welriria.view.PvLifecycleBinder

class FeedMaskBlockFactory(
    options: PvLordeRexAdapter.PvOptions
) : PvLordeRexAdapter(options) {

    override fun setupBlocks(holderBlock: PvLifecycleBinder) {
        holderBlock.addBlock(
            PlayPauseGestureListener(
                kraken = options.pageView.playbackController,
                trackInfo = options.fragment as? TrackInfo,
            )
        )
        // The new CallbackHolder is passed to lordeRexViewScope before the block gets it. A
        // fragment without TrackInfo passes null.
        PvLordeRexFeedMaskBlock(
            callbackHolder = CallbackHolder().also(options.lordeRexViewScope),
            trackInfo = options.fragment as? TrackInfo,
        ).also {
            holderBlock.addBlock(it)
        }
    }
}
