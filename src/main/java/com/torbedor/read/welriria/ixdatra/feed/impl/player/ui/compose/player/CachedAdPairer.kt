/*
 * Pairs a page index with whatever the view model has cached at that index, giving the Pair shape
 * that LoadStateImmerseResetter inspects.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player

/**
 * 缓存内容配对器.
 *
 * 将索引与 ViewModel 中该索引处缓存的内容组合为 Pair。
 */
internal class CachedAdPairer(private val viewModel: PvLordeRexPlayerViewModel) {
    suspend operator fun invoke(index: Int, map: Map<String, Any?>): Pair<Int, Any?> {
        return index to viewModel.getCachedAd(index)
    }
}
