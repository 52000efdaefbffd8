/*
 * Maps a list index to a content type by applying the given function to that range.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player

class RangeItemContentTypeMapper(private val mapper: (Any?) -> Any?, private val items: List<IntRange>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return mapper(items[index])
    }
}
