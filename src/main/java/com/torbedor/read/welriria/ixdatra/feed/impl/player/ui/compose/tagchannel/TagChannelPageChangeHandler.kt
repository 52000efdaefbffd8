/*
 * Forwards each pager page change to the view model's onPageChanged and suspends until it returns.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.tagchannel

/**
 * 页面切换处理
 */
internal class TagChannelPageChangeHandler(
    private val model: PvTagChannelViewModel
) {
    suspend operator fun invoke(page: Int) {
        model.onPageChanged(page)
    }
}
