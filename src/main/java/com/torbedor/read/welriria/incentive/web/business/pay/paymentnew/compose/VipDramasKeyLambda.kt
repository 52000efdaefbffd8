package com.torbedor.read.welriria.incentive.web.business.pay.paymentnew.compose

import cashier.PvLordeRexSimpleData

/** Maps a list index of the drama row to the value computed for that drama. */
internal class VipDramasKeyLambda(
    private val key: (Any) -> Any?,
    private val items: List<PvLordeRexSimpleData>,
) : (Int) -> Any? {
    /**
     * An index outside items throws, and the key function may return null.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
