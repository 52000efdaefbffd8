/*
 * Maps a list index to a non-null key by applying the given function to that range.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player

class RangeItemKeyMapper(private val mapper: (Any?) -> Any, private val items: List<IntRange>) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return mapper(items[index])
    }
}
