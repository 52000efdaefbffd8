package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.download.detail

/** Resolves the lazy list key of the item at the given index. */
class ItemKey(
    private val keySelector: (Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        // The index must be within items, or the list lookup throws.
        return keySelector(items[index])
    }
}
