package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.preview

import app.zenrario.LocalIxdaTra
import kotlin.jvm.functions.Function1

/**
 * Turns an index into a call to content with the item at that index.
 */
internal class TimelineItemContent(
    private val content: (Int, LocalIxdaTra) -> Any,
    private val items: List<LocalIxdaTra>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        // An index outside items throws.
        return content(index, items[index])
    }
}
