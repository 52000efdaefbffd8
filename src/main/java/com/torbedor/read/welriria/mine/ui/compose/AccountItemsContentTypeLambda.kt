/*
 * Turns a per-item content-type function into a per-index one by fetching the item at that index
 * first.
 */
package com.torbedor.read.welriria.mine.ui.compose

class AccountItemsContentTypeLambda(
        private val `$contentType`: Function1<Any?, Any?>,
        private val `$items`: List<Any?>
) : Function1<Int, Any?> {
    public override operator fun invoke(index: Int): Any? = `$contentType`.invoke(`$items`.get(index))
}
