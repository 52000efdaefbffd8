package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player

/**
 * 对应：Compose `itemsIndexed` 的 contentType 回调，内容类型恒为 null
 */
internal class IndexedContentTypeLambda(private val items: List<Any>) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        // The item is read only to fail on a bad index; its value is unused.
        items[index]
        return null
    }
}
