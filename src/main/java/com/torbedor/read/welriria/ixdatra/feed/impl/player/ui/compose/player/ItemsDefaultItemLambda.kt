/*
 * Reads list[index] and passes it to function; an out-of-range index throws
 * IndexOutOfBoundsException.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player

/**
 * 按下标取出 [list] 中的元素，再交给 [function] 转换。
 */
class ItemsDefaultItemLambda(
    private val function: (Any?) -> Any,
    private val list: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = function(list[index])
}
