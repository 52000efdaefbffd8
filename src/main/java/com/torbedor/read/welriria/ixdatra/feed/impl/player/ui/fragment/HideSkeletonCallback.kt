/*
 * No-argument function object whose call just hands over to the fragment's handleHomeFloatView.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.fragment

/**
 * 隐藏骨架屏回调
 */

internal class HideSkeletonCallback(private val fragment: PvHomeTabFragment) : () -> Unit {
    override fun invoke() {
        fragment.handleHomeFloatView()
    }
}
