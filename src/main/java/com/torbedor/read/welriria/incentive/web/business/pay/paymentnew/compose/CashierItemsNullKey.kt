package com.torbedor.read.welriria.incentive.web.business.pay.paymentnew.compose

/**
 * Lazy grid lambda that yields `null` for every item.
 */
internal object CashierItemsNullKey : (Any?) -> Any? {
    /**
     * Returns null for any input, including null. The argument is ignored.
     */
    override fun invoke(item: Any?): Any? = null
}
