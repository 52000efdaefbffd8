/*
 * Maps a list index to a content type by applying the given function to that track.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player

import com.bytedance.playerkit.player.source.Track

class QualityItemContentTypeMapper(private val mapper: (Any?) -> Any?, private val items: List<Track>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return mapper(items[index])
    }
}
