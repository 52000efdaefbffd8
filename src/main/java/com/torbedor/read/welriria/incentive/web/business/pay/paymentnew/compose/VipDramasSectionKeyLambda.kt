/*
 * Key provider that returns null for every item.
 */
package com.torbedor.read.welriria.incentive.web.business.pay.paymentnew.compose

object VipDramasSectionKeyLambda : (Any?) -> Any? {
    override fun invoke(item: Any?) = null
}
