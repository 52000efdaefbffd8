/*
 * A content-type function that returns null for every item it is given.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player

object RangeItemNoContentType : (Any?) -> Nothing? {
    override fun invoke(index: Any?): Nothing? = null
}
