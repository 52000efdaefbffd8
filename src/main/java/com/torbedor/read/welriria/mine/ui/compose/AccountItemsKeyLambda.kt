/*
 * Turns a per-item key function into a per-index one, looking up the item at that index before
 * calling it.
 */
package com.torbedor.read.welriria.mine.ui.compose

class AccountItemsKeyLambda(
        private val `$key`: Function1<Any?, Any>,
        private val `$items`: List<Any?>
) : Function1<Int, Any> {
    public override operator fun invoke(index: Int): Any = `$key`.invoke(`$items`.get(index))
}
