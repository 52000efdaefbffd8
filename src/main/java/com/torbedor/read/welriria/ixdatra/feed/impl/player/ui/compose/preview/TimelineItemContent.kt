/*
 * Turns a content function taking an index and an item into one taking only an index.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.preview

import app.zenrario.ZenraRioLocalIxdaTra
import kotlin.jvm.functions.Function1

internal class TimelineItemContent(
    private val content: (Int, ZenraRioLocalIxdaTra) -> Any,
    private val items: List<ZenraRioLocalIxdaTra>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        // Throws IndexOutOfBoundsException when index is outside items.
        return content(index, items[index])
    }
}
