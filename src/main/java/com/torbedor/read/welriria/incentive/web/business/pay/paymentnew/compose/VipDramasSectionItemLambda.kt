/*
 * Item lambda for a lazy list section: it maps a position to function applied to that element of
 * list, so an index outside list throws.
 */
package com.torbedor.read.welriria.incentive.web.business.pay.paymentnew.compose

import cashier.PvLordeRexSimpleData

class VipDramasSectionItemLambda(
    private val function: (PvLordeRexSimpleData) -> Any,
    private val list: List<PvLordeRexSimpleData>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return function(list[index])
    }
}
