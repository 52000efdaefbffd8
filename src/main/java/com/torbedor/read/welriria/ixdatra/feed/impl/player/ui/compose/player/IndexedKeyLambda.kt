package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player

/**
 * 对应：Compose `itemsIndexed` 的 key 回调
 */
internal class IndexedKeyLambda(private val key: (Int, Any) -> Any, private val items: List<Any>) : Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        // index must be a valid index into items, or this throws.
        return key(index, items[index])
    }
}
