package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.fragment

import app.zenrario.BannerItemBean

/**
 * Pushes the banner item into the fragment's flow.
 */
private suspend fun PvHomeContentFragment.emitBanner(item: BannerItemBean) {
    // emit may suspend until the flow accepts the item.
    getDataFlow().emit(item)
}
