package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player

/**
 * 对应：Compose `itemsIndexed` 的 key 回调
 */
internal class IndexedKeyLambda(private val key: (Int, Any) -> Any, private val items: List<Any>) : Function1<Int, Any> {
    override fun invoke(p1: Int): Any {
        // p1 must be a valid index into items, or this throws.
        return key(p1, items[p1])
    }
}
