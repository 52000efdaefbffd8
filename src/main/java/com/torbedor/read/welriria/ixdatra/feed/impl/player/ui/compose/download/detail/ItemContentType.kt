package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.download.detail

/** Resolves the lazy list content type of the item at the given index. */
class ItemContentType(
    private val contentTypeSelector: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // A null content type from the selector is returned unchanged.
        return contentTypeSelector(items[index])
    }
}
