/*
 * A single shared instance that maps every item to a null key.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player

/**
 * items 默认使用的 lambda，对任意元素都返回 null。
 */
object ItemsDefaultKeyLambda : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
