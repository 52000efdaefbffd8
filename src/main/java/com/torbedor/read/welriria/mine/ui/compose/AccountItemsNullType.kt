/*
 * Content-type function that yields null for every item passed in.
 */
package com.torbedor.read.welriria.mine.ui.compose

object AccountItemsNullType : Function1<Any?, Nothing?> {
    public override fun invoke(it: Any?): Nothing? {
        return null
    }
}
