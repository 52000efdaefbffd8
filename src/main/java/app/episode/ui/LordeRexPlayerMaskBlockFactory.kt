/*
 * Supplies the player variant of the adapter's blocks: a gesture listener, then the player mask
 * block. Both are tied to the page view's lifecycle binder and added in that order.
 */
package app.episode.ui

import app.callback2.CallbackHolder
import app.player.ui.PlayerGestureListener
import app.track.TrackInfo
import com.torbedor.read.welriria.ixdatra.feed.impl.player.block2.PvLordeRexPlayerMaskBlock
import com.torbedor.read.welriria.view.PvLifecycleBinder

class LordeRexPlayerMaskBlockFactory(
    options: PvLordeRexAdapter.PvOptions
) : PvLordeRexAdapter(options) {

    override fun setupBlocks(holderBlock: PvLifecycleBinder) {
        holderBlock.addBlock(
            PlayerGestureListener(
                lifecycleOwner = options.pageView.lifecycleBinder,
                kraken = options.pageView.playbackController,
                trackInfo = options.fragment as? TrackInfo,
            )
        )

        // The new CallbackHolder goes through lordeRexViewScope first. A fragment that is not a
        // TrackInfo yields a null trackInfo.
        PvLordeRexPlayerMaskBlock(
            lifecycleOwner = options.pageView.lifecycleBinder,
            callbackHolder = CallbackHolder().also(options.lordeRexViewScope),
            trackInfo = options.fragment as? TrackInfo,
        ).also {
            holderBlock.addBlock(it)
        }
    }
}
