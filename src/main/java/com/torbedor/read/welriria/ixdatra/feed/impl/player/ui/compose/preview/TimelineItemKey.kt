/*
 * Maps a list index to a key: invoke returns null for every index.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.preview

import app.zenrario.ZenraRioLocalIxdaTra
import kotlin.jvm.functions.Function1

internal class TimelineItemKey(
    private val items: List<ZenraRioLocalIxdaTra>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        // Reading the item still throws IndexOutOfBoundsException for an out-of-range index.
        items[index]
        return null
    }
}
